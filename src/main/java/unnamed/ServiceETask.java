package unnamed;

/**
 * Runs client.refreshRecord(item) and keeps the returned record. On failure result stays null and
 * error is set.
 */
class ServiceETask implements Runnable {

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
     * Construct a service ETask instance.
     *
     * @param p the service instance to use
     * @param p1 record passed to the operation
     * @param p2 released when the operation finishes
     */
    ServiceETask(ServiceFacade p, DataRecord p1, Releasable p2) {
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
            result = service.client.refreshRecord(item);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released after the outcome has been recorded, on every path.
            callback.release();
        }
    }

    /**
     * Status of the operation.
     */
    OperationException error;
}
