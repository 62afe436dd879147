package unnamed;

/**
 * Runs client.annotateDocument(document, text). The outcome is reported only through error.
 */
class ServiceStringTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Document passed to the operation.
     */
    private DocumentId document;

    /**
     * Text passed to the operation.
     */
    private String text;

    /**
     * Construct a service StringTask instance.
     *
     * @param p the service instance to use
     * @param p1 document passed to the operation
     * @param p2 text passed to the operation
     * @param p3 released when the operation finishes
     */
    ServiceStringTask(ServiceFacade p, DocumentId p1, String p2, Releasable p3) {
        service = p;
        error = null;
        callback = null;
        document = null;
        text = "";
        callback = p3;
        document = p1;
        // The argument is stored as given; a null is passed on to the client as null.
        text = p2;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            service.client.annotateDocument(document, this.text);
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
     * Operation error status
     */
    OperationException error;
}
