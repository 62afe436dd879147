package unnamed;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The background reader of a document list: on its own executor it reads, from the document
 * store, at most maxRows documents of the given stations and shows them in its window, naming
 * the operators through the resolver. Joined with the document lists job; until then reading
 * throws.
 */
public class ReceiptWorker {

    final NameResolver users;
    final MainApplication.DocumentStore documents;
    final HashMap<String, PosDevice> devices;
    final int maxRows;
    final AppLogger logger;
    final ExecutorService executor;
    private ListWindow window;

    /**
     * @param documents the document store, null for a list read from elsewhere
     * @param devices the stations by id, null for a list of no stations
     */
    public ReceiptWorker(NameResolver users, MainApplication.DocumentStore documents,
            HashMap<String, PosDevice> devices, int maxRows, AppLogger logger, ExecutorService executor) {
        this.users = users;
        this.documents = documents;
        this.devices = devices;
        this.maxRows = maxRows;
        this.logger = logger;
        this.executor = executor;
    }

    /** The window the documents are shown in; set once the window is built. */
    public void setWindow(ListWindow window) {
        this.window = window;
    }
}
