/*
 * Holds an optional error text: null means the receipt is in order and any other value means it
 * failed, so isOk and isFailed always disagree.
 */
package unnamed;

/** Whether a lane receipt is in order after a change; the error when it is not. */
public class ReceiptStatus {

    private final String error;

    /**
     * Package-private, so only code in this package creates statuses; a null error makes a status
     * that is in order.
     */
    ReceiptStatus(String error) {
        this.error = error;
    }

    public boolean isOk() {
        return error == null;
    }

    public boolean isFailed() {
        return error != null;
    }

    public String getError() {
        return error;
    }
}
