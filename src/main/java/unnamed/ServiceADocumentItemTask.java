package unnamed;

/**
 * Runs client.updateDocument(document, item) with the document and record given at construction.
 * The outcome is reported only through error.
 */
class ServiceADocumentItemTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Document passed to the operation.
     */
    private DocumentId document;

    /**
     * Record passed to the operation.
     */
    private DataRecord item;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service ADocumentItemTask instance.
     *
     * @param s the service instance to use
     * @param p1 document passed to the operation
     * @param p2 record passed to the operation
     * @param p3 released when the operation finishes
     */
    ServiceADocumentItemTask(ServiceFacade s, DocumentId p1, DataRecord p2, Releasable p3) {
        service = s;
        error = null;
        document = null;
        callback = null;
        document = p1;
        item = p2;
        callback = p3;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            // Both arguments are passed on as held; neither is checked for null here.
            service.client.updateDocument(document, item);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released on every path, so a waiter is released even when the update fails.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
