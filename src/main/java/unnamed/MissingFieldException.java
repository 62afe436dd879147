package unnamed;

/**
 * Checked failure when a record lacks a field that is read.
 */
public class MissingFieldException extends Exception {

    public MissingFieldException(String message, Throwable cause) {
        super(message, cause);
    }
}
