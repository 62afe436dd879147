/*
 * Holds the main application frame passed to its constructor, unchanged for the object's lifetime.
 */
package unnamed;

/**
 * The receipt action history the payment dialog records into.
 */
public class ReceiptAction {

    private final MainAppFrame frame;

    public ReceiptAction(MainAppFrame frame) {
        this.frame = frame;
    }
}
