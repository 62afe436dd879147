/*
 * A list filter for one operator's cash clearings that also listens for document changes. The
 * constructor hands the source clearing to the worker. Any change notice makes the worker's window
 * reload the whole list.
 */
package unnamed;

/**
 * The filter of the cash clearings list window, for the clearings of one operator (source), told
 * when a clearing of the list changes: the list is read again.
 */
public class CashClearingFilter implements TicketListener {

    final CashierClearingWorker worker;
    final ButtonFactory buttonFactory;
    final SessionContext session;
    final CashierClearing source;

    public CashClearingFilter(CashierClearingWorker worker, ButtonFactory buttonFactory, SessionContext session,
            CashierClearing source) {
        this.worker = worker;
        this.buttonFactory = buttonFactory;
        this.session = session;
        this.source = source;
        // The worker gets its source at construction, so the list is restricted to that clearing's
        // operator from the start.
        worker.setSource(source);
    }

    @Override
    public void onDocumentChanged(DocumentId docId) {
        // The changed document's id is not checked; every notice reloads the list.
        worker.getWindow().reload();
    }
}
