package unnamed;

/**
 * Runs client.loadRecord(flag) and keeps the returned record for getResult(). If the call fails,
 * result stays null.
 */
class ServiceBTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Flag passed to the operation.
     */
    private boolean flag;

    /**
     * Construct a service BTask instance.
     *
     * @param s the service instance to use
     * @param p1 released when the operation finishes
     * @param p2 flag passed to the operation
     */
    ServiceBTask(ServiceFacade s, Releasable p1, boolean p2) {
        service = s;
        error = null;
        callback = null;
        flag = false;
        callback = p1;
        flag = p2;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            result = service.client.loadRecord(flag);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released after result or error has been assigned.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;

    /**
     * @return Operation result value
     */
    public DataRecord getResult() {
        // Null if run() has not finished or the call failed; error tells which.
        return result;
    }

    /**
     * Operation result-value.
     */
    private DataRecord result;
}
