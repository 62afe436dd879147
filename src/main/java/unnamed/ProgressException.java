package unnamed;

/**
 * Checked failure of a task that runs under a progress dialog.
 */
public class ProgressException extends Exception {

    public ProgressException(String message, Throwable cause) {
        super(message, cause);
    }
}
