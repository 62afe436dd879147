/*
 * Keeps the worker, the button factory and the session it was given. Any document change, whatever
 * its id, makes the worker's window reload.
 */
package unnamed;

/**
 * The filter of the fiscal documents list window, told when a document of the list changes.
 * The list is read again then.
 */
public class FiscalDocsFilter implements TicketListener {

    final FiscalDocsWorker worker;
    final ButtonFactory buttonFactory;
    final SessionContext session;

    public FiscalDocsFilter(FiscalDocsWorker worker, ButtonFactory buttonFactory, SessionContext session) {
        this.worker = worker;
        this.buttonFactory = buttonFactory;
        this.session = session;
    }

    @Override
    public void onDocumentChanged(DocumentId docId) {
        worker.getWindow().reload();
    }
}
