/*
 * Pairs a receipt with the print type its discounts are computed for. Both fields are final and
 * package-private.
 */
package unnamed;

/**
 * What the discounts of a receipt are worked out for: the receipt, and the kind of its sale.
 */
public class DiscountContext {

    final Receipt receipt;
    final ReceiptPrintType type;

    public DiscountContext(Receipt receipt) {
        // A receipt alone counts as an ordinary RECEIPT sale.
        this(receipt, ReceiptPrintType.RECEIPT);
    }

    public DiscountContext(Receipt receipt, ReceiptPrintType type) {
        this.receipt = receipt;
        this.type = type;
    }
}
