package unnamed;

/**
 * Runs client.applySource(source, document). Every Exception ends up in error: an
 * OperationException is stored as is and all others are wrapped.
 */
class ServiceSourceDocumentTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Source passed to the operation.
     */
    private DocumentSource source;

    /**
     * Document passed to the operation.
     */
    private DocumentId document;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service SourceDocumentTask instance.
     *
     * @param d the service instance to use
     * @param p1 source passed to the operation
     * @param p2 document passed to the operation
     * @param p3 released when the operation finishes
     */
    ServiceSourceDocumentTask(ServiceFacade d, DocumentSource p1, DocumentId p2, Releasable p3) {
        service = d;
        error = null;
        document = null;
        callback = null;
        source = p1;
        document = p2;
        callback = p3;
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
            service.client.applySource(source, document);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (Exception e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released on every path, after error has been set or the call has succeeded.
            callback.release();
        }
    }

    /**
     * Service-related error result
     */
    OperationException error;
}
