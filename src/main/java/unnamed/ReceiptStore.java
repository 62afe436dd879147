package unnamed;

/**
 * The stored receipts: their ids, the receipts and the queue listeners.
 */
public class ReceiptStore {

    public Receipt getReceipt(int receiptId, boolean withLines) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Receipt loadReceipt(DocumentId receiptId, boolean withLines) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public int[] getReceiptIds(DocumentId clearingId, boolean all) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentId findDocumentId(String documentNumber) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void addListener(ReceiptQueueListener listener) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
