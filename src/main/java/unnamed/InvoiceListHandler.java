/*
 * A DocumentListHandler that supplies a fixed list title and a single document type code; the
 * frame and source are only kept in fields.
 */
package unnamed;

/**
 * Handles the rows of the invoice list: the invoices to receipts (type 9).
 */
public class InvoiceListHandler implements DocumentListHandler {

    private final MainAppFrame frame;
    private final InvoiceListSource source;

    public InvoiceListHandler(MainAppFrame frame, InvoiceListSource source) {
        this.frame = frame;
        this.source = source;
    }

    @Override
    public String getTitle() {
        return "Lista faktur do paragonu";
    }

    @Override
    public String[] getTypes() {
        // A new one-element array is built on each call, so a caller that alters it does not
        // change what later calls return.
        return new String[] {"9"};
    }
}
