package unnamed;

/**
 * Runs client.processPage with a request built from page.
 */
class ServiceXTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Page whose request is passed to the operation.
     */
    private PageRef page;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service XTask instance.
     *
     * @param s the service instance to use
     * @param p1 page whose request is passed to the operation
     * @param p2 released when the operation finishes
     */
    ServiceXTask(ServiceFacade s, PageRef p1, Releasable p2) {
        service = s;
        error = null;
        callback = null;
        callback = p2;
        page = p1;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            // toRequest() runs on this thread inside the try, so its exceptions also end up in
            // error; a null page gives a NullPointerException stored there.
            service.client.processPage(page.toRequest());
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released on every path.
            callback.release();
        }
    }

    /**
     * Status of the operation.
     */
    OperationException error;
}
