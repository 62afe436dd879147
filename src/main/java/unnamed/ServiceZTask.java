package unnamed;

/**
 * Runs client.synchronize(). Only OperationException and unchecked exceptions are caught, and each
 * of them ends up in error.
 */
class ServiceZTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service ZTask instance.
     *
     * @param s the service instance to use
     * @param p1 released when the operation finishes
     */
    ServiceZTask(ServiceFacade s, Releasable p1) {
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
            service.client.synchronize();
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Runs after both success and failure, so whoever waits on the callback is released.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
