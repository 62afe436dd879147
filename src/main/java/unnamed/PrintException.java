/*
 * Checked exception that keeps both a message and its underlying cause.
 */
package unnamed;

/**
 * Checked failure while printing a document, e.g. an invoice or a correction.
 */
public class PrintException extends Exception {

    public PrintException(String message, Throwable cause) {
        super(message, cause);
    }
}
