/*
 * A checked exception carrying a message and the cause it wraps.
 */
package unnamed;

/**
 * Checked failure while reading the data a document refers to, e.g. its customer.
 */
public class DocumentDataException extends Exception {

    public DocumentDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
