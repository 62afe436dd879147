package unnamed;

/**
 * What the receipt details dialog shows: the receipt. Joined with the receipt history job; until
 * then it throws.
 */
public class ReceiptDetailsRequest {

    public void setReceiptId(DocumentId receiptId) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
