/*
 * setListener hands the engine the ExportJob it calls for each head-office request, so it belongs
 * before exchange. exchange works through the given dispatcher, repository and progress monitor.
 * hasChanges and getRange then describe that last session until reset forgets them.
 */
package unnamed;

/**
 * The engine of the data exchange with the head office: it runs a session and calls its
 * listener (the exchange handler) for each request of the head office.
 */
public interface ExchangeEngine {

    void setListener(ExportJob listener);

    /** Starts a session; the progress ends when the session has ended. */
    void exchange(EventDispatcher dispatcher, DocumentRepository repository, ProgressMonitor progress)
            throws ExportException;

    /** Whether the last session changed the local data. */
    boolean hasChanges();

    /** Asks a running session to end. */
    void cancel();

    /** The range of records the engine works on. */
    ExportRange getRange();

    /** Forgets the range and the changes of the last session. */
    void reset();
}
