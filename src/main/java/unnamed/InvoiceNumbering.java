/*
 * Declares the numbering calls an invoice relies on: drawing the next number, listing the
 * comments, setting the saved comment.
 */
package unnamed;

/**
 * Invoice numerator of an invoice: draws the next number, offers the comments and keeps the one
 * saved with it.
 */
public interface InvoiceNumbering {

    PendingItems getPendingItems();

    void setComment(String comment);

    String nextNumber();
}
