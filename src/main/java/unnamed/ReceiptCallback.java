package unnamed;

/**
 * Receives the events of an open receipt (argument 8 of ArrayUtil.createReceipt).
 */
public interface ReceiptCallback {
}
