package unnamed;

/**
 * A line of a receipt: its position in the document and what it shows.
 */
public class ReceiptLine {

    final Integer position;
    final ItemAddonDetail detail;
    private final PaymentLine[] payments;

    public ReceiptLine(Integer position, ItemAddonDetail detail) {
        this.position = position;
        this.detail = detail;
        this.payments = new PaymentLine[0];
    }

    /** The line of the payments of a stored receipt. */
    public ReceiptLine(PaymentLine[] payments) {
        this.position = null;
        this.detail = null;
        this.payments = payments;
    }

    public PaymentLine[] getPayments() {
        return payments;
    }
}
