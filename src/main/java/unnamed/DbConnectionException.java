/*
 * Checked exception for a session's connection that cannot be opened or read, with its cause.
 */
package unnamed;

/**
 * Checked failure of the database connection of a session.
 */
public class DbConnectionException extends Exception {

    public DbConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
