package unnamed;

/**
 * Runs client.processDocument(document). Only OperationException and unchecked exceptions are
 * caught, and error is null after a successful call.
 */
class ServiceFDocumentTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Document passed to the operation.
     */
    private DocumentId document;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service FDocumentTask instance.
     *
     * @param s the service instance to use
     * @param p1 document passed to the operation
     * @param p2 released when the operation finishes
     */
    ServiceFDocumentTask(ServiceFacade s, DocumentId p1, Releasable p2) {
        service = s;
        error = null;
        document = null;
        callback = null;
        callback = p2;
        document = p1;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            service.client.processDocument(document);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released on every outcome, so a waiter is not left blocked.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
