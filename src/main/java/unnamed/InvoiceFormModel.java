/*
 * Tracks whether a receipt was put onto the invoice. setReceipt adds the receipt and raises the
 * saved flag, which isFormDataSaved reports; no shown code ever lowers it.
 */
package unnamed;

/**
 * The invoice form of the invoice settings dialog: the receipt picked in it goes onto the invoice.
 */
public class InvoiceFormModel {

    private final MainAppFrame frame;
    private final Invoice invoice;
    private boolean saved = false;

    public InvoiceFormModel(MainAppFrame frame, Invoice invoice) {
        this.frame = frame;
        this.invoice = invoice;
    }

    /** Puts the receipt picked onto the invoice: the form's data are saved into it. */
    void setReceipt(StoredReceipt receipt) {
        invoice.addReceipt(receipt);
        // The flag is raised only after addReceipt returns, so an add that throws leaves it false.
        saved = true;
    }

    /** Whether the form data was saved into the invoice. */
    public boolean isFormDataSaved() {
        return saved;
    }
}
