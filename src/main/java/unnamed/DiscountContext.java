package unnamed;

/**
 * What the discounts of a receipt are worked out for: the receipt, and the kind of its sale.
 */
public class DiscountContext {

    final Receipt receipt;
    final ReceiptType2 type;

    public DiscountContext(Receipt receipt) {
        this(receipt, ReceiptType2.RECEIPT);
    }

    public DiscountContext(Receipt receipt, ReceiptType2 type) {
        this.receipt = receipt;
        this.type = type;
    }
}
