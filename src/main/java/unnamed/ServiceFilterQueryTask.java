package unnamed;

/**
 * Runs client.adjustAmount(filter, document). result holds Amount.ZERO until a call succeeds.
 */
class ServiceFilterQueryTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Amount passed to the operation.
     */
    private CashbackAmount filter;

    /**
     * Document passed to the operation.
     */
    private DocumentId document;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Operation result-value.
     */
    CashbackAmount result;

    /**
     * Construct a service FilterQueryTask instance.
     *
     * @param f the service instance to use
     * @param p1 amount passed to the operation
     * @param p2 document passed to the operation
     * @param p3 released when the operation finishes
     */
    ServiceFilterQueryTask(ServiceFacade f, CashbackAmount p1, DocumentId p2, Releasable p3) {
        service = f;
        error = null;
        document = null;
        callback = null;
        result = Amount.ZERO;
        filter = null;
        document = p2;
        callback = p3;
        // The constructor takes amount then document, the same order run() passes them.
        filter = p1;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            result = service.client.adjustAmount(filter, document);
        } catch (Exception e) {
            // Any Exception, OperationException included, is wrapped; error is null only after
            // success.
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
