/*
 * Holds the main application frame it is built with, as the ReceiptCallback for a table receipt's
 * events.
 */
package unnamed;

/**
 * Receipt events of a table (gastro) receipt, passed on to the frame.
 */
public class TableReceiptEvents implements ReceiptCallback {

    private final MainAppFrame frame;

    public TableReceiptEvents(MainAppFrame frame) {
        this.frame = frame;
    }
}
