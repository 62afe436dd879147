/*
 * Plain checked exception whose message and cause go straight to Exception.
 */
package unnamed;

/**
 * Checked database failure of an export, kept apart from DbException.
 */
public class CheckedDbException extends Exception {

    public CheckedDbException(String message, Throwable cause) {
        super(message, cause);
    }
}
