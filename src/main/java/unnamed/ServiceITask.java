package unnamed;

/**
 * Runs client.lookupRecord(item) and stores the returned record. result is null until the call
 * succeeds.
 */
class ServiceITask implements Runnable {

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
     * Operation result-value.
     */
    DataRecord result;

    /**
     * Construct a service ITask instance.
     *
     * @param p the service instance to use
     * @param p1 record passed to the operation
     * @param p2 released when the operation finishes
     */
    ServiceITask(ServiceFacade p, DataRecord p1, Releasable p2) {
        service = p;
        result = null;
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
            result = service.client.lookupRecord(item);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released on every path, so a failed lookup does not leave a waiter blocked.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
