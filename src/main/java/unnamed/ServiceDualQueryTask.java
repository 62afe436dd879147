package unnamed;

/**
 * Runs client.recalculateAmount(document, filter, document2). result starts as Amount.ZERO and
 * keeps that value when the call fails.
 */
class ServiceDualQueryTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * First document passed to the operation.
     */
    private DocumentId document;

    /**
     * Amount passed to the operation.
     */
    private CashbackAmount filter;

    /**
     * Second document passed to the operation.
     */
    private DocumentId document2;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Operation result-value.
     */
    CashbackAmount result;

    /**
     * Construct a service DualQueryTask instance.
     *
     * @param s the service instance to use
     * @param p1 first document passed to the operation
     * @param p2 amount passed to the operation
     * @param p3 second document passed to the operation
     * @param p4 released when the operation finishes
     */
    ServiceDualQueryTask(ServiceFacade s, DocumentId p1, CashbackAmount p2, DocumentId p3, Releasable p4) {
        service = s;
        error = null;
        document = null;
        document2 = null;
        callback = null;
        result = Amount.ZERO;
        filter = null;
        document = p1;
        document2 = p3;
        callback = p4;
        filter = p2;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            result = service.client.recalculateAmount(document, filter, document2);
        } catch (Exception e) {
            // Every Exception, OperationException included, is wrapped in a new
            // OperationException.
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released after result or error has been assigned, on every path.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
