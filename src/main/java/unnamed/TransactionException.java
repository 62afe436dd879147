/*
 * Checked exception that always wraps its underlying cause together with a message.
 */
package unnamed;

/**
 * Checked failure to begin a database transaction.
 */
public class TransactionException extends Exception {

    public TransactionException(String message, Throwable cause) {
        super(message, cause);
    }
}
