/*
 * Lets callers tell a user-requested stop apart from other exchange failures by its type.
 */
package unnamed;

/**
 * An exchange stopped on the user's request.
 */
public class ExportAbortedException extends ExportException {

    public ExportAbortedException(String message) {
        super(message);
    }
}
