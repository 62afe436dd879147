/*
 * Checked exception for a failed database or server connection, with message and cause.
 */
package unnamed;

/**
 * Checked failure to open a connection to a database or server.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
