package unnamed;

/**
 * A request to open a stored receipt (from the receipt queue). Joined with the receipt queue job;
 * until then it throws.
 */
public class ReceiptRequest {

    public String getTransactionUuid() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Cleared when the request has been handled. */
    public void setPending(boolean pending) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentId getReceiptId() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
