/*
 * Unchecked exception for SQL failures, so DbUtil's callers need not declare it; the cause is
 * optional.
 */
package unnamed;

/**
 * Failure of an SQL statement or of a record read from the database.
 */
public class DbException extends RuntimeException {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
