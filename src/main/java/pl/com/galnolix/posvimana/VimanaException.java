/*
 * Runtime exception carrying a sale step and an error code, both Unknown unless set.
 * toErrorMessage turns them, with the exception's message, into an Error-typed reply named
 * ErrorMessage with the fields operation, error and message.
 */
package pl.com.galnolix.posvimana;

/** A failure of a request of the peer, sent back to it as an ErrorMessage. */
public class VimanaException extends RuntimeException {

    private OperationType operation = OperationType.Unknown;
    private ReceiptError errorCode = ReceiptError.Unknown;

    /**
     * Takes the cause's message as its own. A cause without a message leaves the message field
     * empty, because put turns null into an empty string.
     */
    public VimanaException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public VimanaException(String message) {
        super(message);
    }

    public void setOperation(OperationType operation) {
        this.operation = operation;
    }

    public void setErrorCode(ReceiptError errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Each call builds a new message from the values set so far, so setters called afterwards do
     * not change messages already built.
     */
    public VimanaMessage toErrorMessage() {
        return new ErrorMessage(operation, errorCode, getMessage());
    }

    /** The failure as the peer gets it. */
    public static class ErrorMessage extends VimResponse {
        ErrorMessage(OperationType operation, ReceiptError error, String message) {
            super(MessageType.Error);
            // Enum values are sent by their names through String.valueOf, e.g.
            // operation=SellingItem.
            put("operation", operation);
            put("error", error);
            put("message", message);
        }
    }
}
