package unnamed;

/**
 * Runs client.calculateAmount(document, item, document2). result starts as Amount.ZERO, so
 * after a failure the caller sees that default, not null.
 */
class ServiceQueryTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * First document passed to the operation.
     */
    private DocumentId document;

    /**
     * Record passed to the operation.
     */
    private DataRecord item;

    /**
     * Second document passed to the operation.
     */
    private DocumentId document2;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Operation result-value
     */
    CashbackAmount result;

    /**
     * Construct a service QueryTask instance.
     *
     * @param s the service instance to use
     * @param p1 first document passed to the operation
     * @param p2 record passed to the operation
     * @param p3 second document passed to the operation
     * @param p4 released when the operation finishes
     */
    ServiceQueryTask(ServiceFacade s, DocumentId p1, DataRecord p2, DocumentId p3, Releasable p4) {
        service = s;
        error = null;
        document = null;
        document2 = null;
        item = null;
        callback = null;
        // Stays the result when the calculation throws.
        result = Amount.ZERO;
        document = p1;
        document2 = p3;
        callback = p4;
        item = p2;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            result = service.client.calculateAmount(document, item, document2);
        } catch (Exception e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
