package unnamed;

/**
 * The invoice being made in the invoice dialog. Joined with the invoices job; until then it
 * throws.
 */
public class InvoiceDialogModel {

    private final MainAppFrame frame;
    private final Invoice invoice;

    public InvoiceDialogModel(MainAppFrame frame, Invoice invoice) {
        this.frame = frame;
        this.invoice = invoice;
    }

    /** Whether the dialog was closed with the invoice accepted. */
    public boolean isAccepted() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
