/*
 * Plain checked exception whose message and cause go straight to Exception, with no fields of its
 * own.
 */
package unnamed;

/**
 * Checked service failure kept apart from OperationException, e.g. a checked database error of
 * an export.
 */
public class CheckedServiceException extends Exception {

    public CheckedServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
