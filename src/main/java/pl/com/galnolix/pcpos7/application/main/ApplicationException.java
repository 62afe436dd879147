/*
 * A checked exception carrying a message and its cause.
 */
package pl.com.galnolix.pcpos7.application.main;

/**
 * Checked failure of an application-level operation.
 */
public class ApplicationException extends Exception {

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
