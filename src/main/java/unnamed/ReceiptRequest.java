/*
 * Holds one takeover request: the transaction UUID and the document id are fixed when it is built,
 * and only the pending flag changes, starting true until a handler calls setPending(false).
 */
package unnamed;

/**
 * A request to take over a receipt open at the station (a parked one): its transaction and its
 * document; pending until the request is handled.
 */
public class ReceiptRequest {

    private final String transactionUuid;
    private final DocumentId receiptId;
    private boolean pending = true;

    public ReceiptRequest(String transactionUuid, DocumentId receiptId) {
        this.transactionUuid = transactionUuid;
        this.receiptId = receiptId;
    }

    public String getTransactionUuid() {
        return transactionUuid;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }

    public DocumentId getReceiptId() {
        return receiptId;
    }
}
