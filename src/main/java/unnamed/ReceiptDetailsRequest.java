/*
 * Carries the receipt id from the caller to ReceiptDetailsDialog, which reads it once when it is
 * built.
 */
package unnamed;

/**
 * What the receipt details dialog shows: the receipt.
 */
public class ReceiptDetailsRequest {

    /**
     * Null until setReceiptId is called.
     */
    private DocumentId receiptId = null;

    public void setReceiptId(DocumentId receiptId) {
        this.receiptId = receiptId;
    }

    public DocumentId getReceiptId() {
        return receiptId;
    }
}
