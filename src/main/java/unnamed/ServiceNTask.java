package unnamed;

/**
 * Runs client.process() as a Runnable. On success error stays null. On failure it holds the caught
 * exception, wrapped in an OperationException when it is not one already.
 */
class ServiceNTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service NTask instance.
     *
     * @param s the service instance to use
     * @param p1 released when the operation finishes
     */
    ServiceNTask(ServiceFacade s, Releasable p1) {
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
            service.client.process();
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released on every outcome, so a thread waiting on this callback is not left blocked
            // by a failure.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
