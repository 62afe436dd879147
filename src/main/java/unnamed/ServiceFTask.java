package unnamed;

/**
 * Runs client.saveRecord(item) with the record given at construction. Nothing is returned, so only
 * error reports the outcome.
 */
class ServiceFTask implements Runnable {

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
     * Construct a service FTask instance.
     *
     * @param s the service instance to use
     * @param p1 record passed to the operation
     * @param p2 released when the operation finishes
     */
    ServiceFTask(ServiceFacade s, DataRecord p1, Releasable p2) {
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
            // The record is passed on as held; it is not checked for null here.
            service.client.saveRecord(item);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released whether the save succeeded or failed.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
