/*
 * Checked exception for the terminal protocol, made either with a message alone or with a message
 * and its cause.
 */
package unnamed;

/**
 * Failure of the serial card terminal's protocol: a frame refused, not confirmed or malformed, or
 * an operation the terminal declined.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
