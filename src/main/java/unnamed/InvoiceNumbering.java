package unnamed;

/**
 * Invoice numerator of an invoice: draws the next number and keeps the comment saved with it.
 */
public interface InvoiceNumbering {

    PendingItems getPendingItems();

    void setComment(String comment);

    String nextNumber();
}
