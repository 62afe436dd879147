package unnamed;

/**
 * Runs client.fetchRecord(). On success result holds the returned record. On failure result stays
 * null and error is set.
 */
class ServiceWTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service WTask instance.
     *
     * @param s the service instance to use
     * @param p1 released when the operation finishes
     */
    ServiceWTask(ServiceFacade s, Releasable p1) {
        service = s;
        error = null;
        callback = null;
        callback = p1;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            // lets the checked exception below be caught
            if (false) {
                throw (CheckedServiceException) null;
            }
            // If this call throws, result keeps the null set when the task was built.
            result = service.client.fetchRecord();
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released only after result or error has been assigned.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
    /**
     * Operation returned value
     */
    DataRecord result;
}
