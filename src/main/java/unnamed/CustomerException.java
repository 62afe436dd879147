/*
 * A checked customer failure that carries either a plain message or an error code. A message-only
 * exception has a null code, so callers must null-check getCode.
 */
package unnamed;

/**
 * A customer that cannot be found or chosen; the code tells a choice given up (NONE).
 */
public class CustomerException extends Exception {

    private final CustomerErrorCode code;

    public CustomerException(String message) {
        super(message);
        this.code = null;
    }

    public CustomerException(CustomerErrorCode code) {
        // The code's name becomes the message, so the NONE code gives the message "NONE".
        super(code.name());
        this.code = code;
    }

    public CustomerErrorCode getCode() {
        return code;
    }
}
