/*
 * A checked exception that carries an ErrorCode beside the usual message and cause. Every
 * constructor sets the code, and the constructors given only a message, or a message with a cause,
 * set it to NONE.
 */
package unnamed;

/**
 * Checked fault of a document or one of its lines, named by its error code (NONE when it has only
 * its message).
 */
public class SafeDocumentException extends Exception {

    private final ErrorCode code;

    public SafeDocumentException(ErrorCode code) {
        // With only a code, the message is the code's name.
        super(code.name());
        this.code = code;
    }

    public SafeDocumentException(String message) {
        this(ErrorCode.NONE, message);
    }

    public SafeDocumentException(String message, Throwable cause) {
        super(message, cause);
        this.code = ErrorCode.NONE;
    }

    public SafeDocumentException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public SafeDocumentException(ErrorCode code, Throwable cause) {
        // The message is taken from the cause, so a null cause fails here with a
        // NullPointerException.
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
