/*
 * Checked exception that carries a message and the underlying cause of a failed table read.
 */
package unnamed;

/**
 * Checked failure while reading the value tables of a document list configuration.
 */
public class ValueTableException extends Exception {

    public ValueTableException(String message, Throwable cause) {
        super(message, cause);
    }
}
