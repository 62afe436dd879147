package unnamed;

/**
 * The invoice form of the invoice settings dialog. Joined with the invoices job; until then it
 * throws.
 */
public class InvoiceFormModel {

    private final MainAppFrame frame;
    private final Invoice invoice;

    public InvoiceFormModel(MainAppFrame frame, Invoice invoice) {
        this.frame = frame;
        this.invoice = invoice;
    }

    /** Whether the form data was saved into the invoice. */
    public boolean isFormDataSaved() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
