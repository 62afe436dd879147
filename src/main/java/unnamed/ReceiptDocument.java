package unnamed;

/**
 * The receipt (or other sale document) a sale line belongs to.
 */
public interface ReceiptDocument {

    /** The kind of the document. */
    ReceiptType getType();
}
