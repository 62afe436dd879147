/*
 * Checked exception for a failed document save, carrying a message and a cause; the cause may be
 * null, as for a document with no lines.
 */
package unnamed;

/**
 * A document could not be saved (ReceiptDao); the cause tells why.
 */
public class DocumentSaveException extends Exception {

    public DocumentSaveException(String message, Throwable cause) {
        super(message, cause);
    }
}
