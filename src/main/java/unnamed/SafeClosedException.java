/*
 * Thrown by SafeContent.read when the safe is not open; carries a message and a cause.
 */
package unnamed;

/**
 * Checked failure: the safe is closed.
 */
public class SafeClosedException extends Exception {

    public SafeClosedException(String message, Throwable cause) {
        super(message, cause);
    }
}
