/*
 * Checked exception that carries the message and the underlying cause of a failed data read.
 */
package unnamed;

/**
 * Checked failure while reading report or document data.
 */
public class DataAccessException extends Exception {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
