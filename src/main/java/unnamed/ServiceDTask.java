package unnamed;

/**
 * Runs client.submitRecord(item). error stays null on success; otherwise it holds the
 * OperationException or a wrapped unchecked exception.
 */
class ServiceDTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Record passed to the operation.
     */
    private DataRecord item;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service DTask instance.
     *
     * @param s the service instance to use
     * @param p1 record passed to the operation
     * @param p2 released when the operation finishes
     */
    ServiceDTask(ServiceFacade s, DataRecord p1, Releasable p2) {
        service = s;
        error = null;
        callback = null;
        item = p1;
        callback = p2;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            service.client.submitRecord(item);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released whether the submission succeeded or failed.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
