package unnamed;

/**
 * The invoice window: an invoice for several receipts, or a refund invoice.
 */
public class InvoiceWindow implements ContentView {

    public InvoiceWindow(MainAppFrame frame, Invoice invoice, String title, boolean option) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public InvoiceWindow(MainAppFrame frame, Invoice invoice, AppConfig.WindowDefaults defaults) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isAccepted() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentId getCustomerId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ChangeSet getDateFrom() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ChangeSet getDateTo() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setReceipt(Receipt receipt) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
