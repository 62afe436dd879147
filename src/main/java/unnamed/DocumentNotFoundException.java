/*
 * Being checked, it must be caught or declared by callers; its only constructor takes a message
 * and a cause.
 */
package unnamed;

/**
 * Checked failure: the document looked for does not exist.
 */
public class DocumentNotFoundException extends Exception {

    public DocumentNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
