/*
 * An unchecked exception with a message and an optional cause, so callers of the record getters
 * need not catch it.
 */
package unnamed;

/**
 * Failure when a record lacks a field that is read.
 */
public class MissingFieldException extends RuntimeException {

    public MissingFieldException(String message, Throwable cause) {
        super(message, cause);
    }
}
