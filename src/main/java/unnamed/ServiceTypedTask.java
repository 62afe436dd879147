package unnamed;

/**
 * Issues one kind of receipt document, chosen by kind, and stores the record the client returns in
 * result.
 */
class ServiceTypedTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Record passed to the operation.
     */
    private DataRecord item;

    /**
     * Second record, used for the external release.
     */
    private DataRecord secondary;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Construct a service TypedTask instance.
     *
     * @param d the service instance to use
     * @param p1 record passed to the operation
     * @param p2 second record, used for the external release
     * @param p3 released when the operation finishes
     * @param p4 kind of receipt to issue
     */
    ServiceTypedTask(ServiceFacade d, DataRecord p1, DataRecord p2, Releasable p3, ReceiptType p4) {
        service = d;
        result = null;
        error = null;
        callback = null;
        item = p1;
        secondary = p2;
        callback = p3;
        kind = p4;
    }

    /**
     * Result record.
     */
    DataRecord result;

    /**
     * Kind of receipt to issue.
     */
    private ReceiptType kind;

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            // A null kind throws NullPointerException here; the exception is caught below and
            // stored in error.
            switch (kind) {
                case EXTERNAL_RELEASE:
                    // Only this branch uses the second record; every other kind ignores it.
                    result = service.client.issueExternalRelease(item, this.secondary);
                    break;
                case RECEIPT_EXTERNAL_RELEASE:
                    result = service.client.issueReceiptExternalRelease(item);
                    break;
                case DOMESTIC_RELEASE:
                    result = service.client.issueDomesticRelease(item);
                    break;
                case WYDANIE_PREZENTU:
                    result = service.client.issueGift(item);
                    break;
                case PRZYJECIE_ZUZYTYCH_OPAKOWAN:
                    result = service.client.acceptUsedPackaging(item);
                    break;
                case NOTA_OBCIAZENIOWA:
                    result = service.client.issueDebitNote(item);
                    break;
                // A kind not listed above makes no call at all, so result and error both stay
                // null.
                default:
                    break;
            }
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } catch (CheckedServiceException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released on every path, including a kind that made no call.
            callback.release();
        }
    }

    /**
     * Operation error status
     */
    OperationException error;
}
