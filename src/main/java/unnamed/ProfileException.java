/*
 * Carries the message and cause of a failure to read or save an operator profile.
 */
package unnamed;

/**
 * Checked failure while reading or saving an operator profile.
 */
public class ProfileException extends Exception {

    public ProfileException(String message, Throwable cause) {
        super(message, cause);
    }
}
