package unnamed;

/**
 * Registers the order with the client and then writes a document number back into the order.
 */
class ServiceZDocumentTask implements Runnable {

    /**
     * The service instance to use.
     */
    final ServiceFacade service;

    /**
     * Order passed to the operation.
     */
    private OrderDocument order;

    /**
     * Released when the operation finishes.
     */
    private Releasable callback;

    /**
     * Operation result-value.
     */
    DataRecord result;

    /**
     * Construct a service ZDocumentTask instance.
     *
     * @param s the service instance to use
     * @param p1 order passed to the operation
     * @param p2 released when the operation finishes
     */
    ServiceZDocumentTask(ServiceFacade s, OrderDocument p1, Releasable p2) {
        service = s;
        result = null;
        error = null;
        callback = null;
        order = p1;
        callback = p2;
    }

    /**
     * Service thread entry point for the operation.
     */
    @Override
    public void run() {
        try {
            // If registration throws, the order's document number is left untouched.
            result = service.client.registerOrderAlt(order.toRequest());
            try {
                // lets the checked exception below be caught
                if (false) {
                    throw (MissingFieldException) null;
                }
                // Takes the number returned by the service when the record carries that field.
                order.setDocNumber(result.getString("DocNumber"));
            } catch (MissingFieldException e) {
                // no number returned: build one from the order's date and number
                String s = order.getDate().getYear() + "";
                // A four-digit year keeps its last two digits. A year string shorter than two
                // characters throws here, and the outer catch stores that in error.
                s = s.substring(2);
                // Fallback number: the fixed prefix, the two-digit year and the order's own
                // number, joined by slashes.
                order.setDocNumber("ZWPAR/" + s + "/" + order.getNumber());
            }
        } catch (OperationException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new OperationException(e.getMessage(), e);
        } finally {
            // Released after the order has its number or error has been set.
            callback.release();
        }
    }

    /**
     * Service related error status
     */
    OperationException error;
}
