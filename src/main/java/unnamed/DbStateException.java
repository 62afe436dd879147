package unnamed;

/**
 * Checked failure when a session is in the wrong transaction state for a call.
 */
public class DbStateException extends Exception {

    public DbStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
