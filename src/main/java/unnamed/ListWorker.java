package unnamed;

import java.util.ArrayList;

/**
 * Runs a document list: reads the filters of the model into the criteria, has the worker read the
 * documents and fills the columns named. Joined with the document lists job; until then only
 * the name is kept.
 */
public class ListWorker {

    final ListModel model;
    final ReceiptCriteria criteria;
    final ReceiptWorker worker;
    final ArrayList<String> columns;
    final ButtonFactory buttonFactory;
    final AppLogger logger;
    private String workerName;

    public ListWorker(ListModel model, ReceiptCriteria criteria, ReceiptWorker worker, ArrayList<String> columns,
            ButtonFactory buttonFactory, AppLogger logger) {
        this.model = model;
        this.criteria = criteria;
        this.worker = worker;
        this.columns = columns;
        this.buttonFactory = buttonFactory;
        this.logger = logger;
    }

    /** The name of the list's thread, for the log. */
    public void setWorkerName(String name) {
        this.workerName = name;
    }
}
