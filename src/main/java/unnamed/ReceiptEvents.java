/*
 * Keeps the frame given at construction for the receipt callbacks it implements.
 */
package unnamed;

/**
 * Receipt events of a plain receipt, passed on to the frame.
 */
public class ReceiptEvents implements ReceiptCallback {

    private final MainAppFrame frame;

    public ReceiptEvents(MainAppFrame frame) {
        this.frame = frame;
    }
}
