package unnamed;

/**
 * Checked fault of a document or one of its lines, named by its error code.
 */
public class SafeDocumentException extends Exception {

    public SafeDocumentException(ErrorCode code) {
        super(code.name());
    }

    public SafeDocumentException(String message) {
        super(message);
    }

    public SafeDocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
