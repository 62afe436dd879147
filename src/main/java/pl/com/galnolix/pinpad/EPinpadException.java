/*
 * Checked exception raised when the pinpad cannot be used; it keeps the underlying cause.
 */
package pl.com.galnolix.pinpad;

/**
 * The pinpad cannot be used: its library or driver does not load.
 */
public class EPinpadException extends Exception {

    public EPinpadException(String message, Throwable cause) {
        super(message, cause);
    }
}
