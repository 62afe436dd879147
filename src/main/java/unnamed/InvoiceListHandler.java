package unnamed;

/**
 * Handles the rows of the invoice list. Joined with the invoices job.
 */
public class InvoiceListHandler {

    private final MainAppFrame frame;
    private final InvoiceListSource source;

    public InvoiceListHandler(MainAppFrame frame, InvoiceListSource source) {
        this.frame = frame;
        this.source = source;
    }
}
