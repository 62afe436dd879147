/*
 * Wraps a failure such as a table error, keeping its message and its cause.
 */
package unnamed;

/**
 * Checked failure while building the operator list.
 */
public class OperatorListException extends Exception {

    public OperatorListException(String message, Throwable cause) {
        super(message, cause);
    }
}
