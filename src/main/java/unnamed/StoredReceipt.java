package unnamed;

/**
 * A whole receipt as stored: its id, its invoice, its lines and its description. Joined with the
 * sales job; until then it throws.
 */
public class StoredReceipt {

    public DocumentId getId() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Null when no invoice was issued to the receipt. */
    public InvoiceRef getInvoice() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ReceiptLine[] getLines() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getDescription() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
