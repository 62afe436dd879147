package unnamed;

import java.util.ArrayList;

/**
 * Runs client.listReceipts(request, kind) and keeps the returned rows. If the call fails, results
 * stays null.
 */
class ServiceListTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Request passed to the operation.
     */
    private RequestData request;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Kind of receipts to list.
     */
    private ReceiptType kind;

    /**
     * Rows returned by the operation.
     */
    ArrayList<ResultRow> results;

    /**
     * Construct a service ListTask instance.
     *
     * @param s the service instance to use
     * @param p1 request passed to the operation
     * @param p2 kind of receipts to list
     * @param p3 released when the operation finishes
     */
    ServiceListTask(ServiceFacade s, RequestData p1, ReceiptType p2, Releasable p3) {
        service = s;
        results = null;
        error = null;
        callback = null;
        request = p1;
        callback = p3;
        kind = p2;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            // The list object returned by the client is kept as is, with no copy and no
            // replacement of null.
            results = service.client.listReceipts(request, kind);
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released after results or error has been assigned.
            callback.release();
        }
    }

    /**
     * Error status of the operation
     */
    OperationException error;
}
