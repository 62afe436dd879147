/*
 * Holds the frame as a receipt callback of the RTV sale and declares no methods of its own.
 */
package unnamed;

/**
 * Receipt events of the receipt of the RTV sale, passed on to the frame.
 */
public class RtvReceiptHandler implements ReceiptCallback {

    private final MainAppFrame frame;

    public RtvReceiptHandler(MainAppFrame frame) {
        this.frame = frame;
    }
}
