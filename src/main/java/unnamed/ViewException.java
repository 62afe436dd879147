/*
 * Unchecked wrapper that pairs a message with the cause of a view failure.
 */
package unnamed;

/**
 * Unchecked failure of a content view while it is built or closed.
 */
public class ViewException extends RuntimeException {

    public ViewException(String message, Throwable cause) {
        super(message, cause);
    }
}
