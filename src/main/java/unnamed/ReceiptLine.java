package unnamed;

/**
 * A line of a receipt: its position in the document and what it shows.
 */
public class ReceiptLine {

    final Integer position;
    final ItemAddonDetail detail;

    public ReceiptLine(Integer position, ItemAddonDetail detail) {
        this.position = position;
        this.detail = detail;
    }

    public PaymentLine[] getPayments() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
