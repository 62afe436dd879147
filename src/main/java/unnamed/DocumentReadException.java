/*
 * Checked, so callers must handle or declare it; the message and cause go straight to Exception.
 */
package unnamed;

/**
 * A document, or data it needs, could not be read from the database; the cause tells why.
 */
public class DocumentReadException extends Exception {

    public DocumentReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
