package unnamed;

/**
 * Told about the receipts shown in tabs.
 */
public interface ReceiptTabListener {
}
