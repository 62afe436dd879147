/*
 * A checked exception that keeps the underlying failure as its cause next to the message.
 */
package unnamed;

/**
 * Checked failure while recording an operation in the document store.
 */
public class StoreException extends Exception {

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
