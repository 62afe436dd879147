/*
 * A checked exception with a message and an optional cause, so callers can wrap a lower-level
 * failure or report one of their own.
 */
package unnamed;

/**
 * Checked failure of a service or exchange operation; the service tasks keep it as their error
 * result.
 */
public class OperationException extends Exception {

    public OperationException(String message) {
        super(message);
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
