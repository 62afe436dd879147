/*
 * Checked exception for failures of the database itself; it keeps the cause so the underlying
 * error can be read.
 */
package unnamed;

/**
 * Checked failure of the database itself, e.g. while reading its backend details.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
