/*
 * A receipt callback that only keeps the frame it is built with.
 */
package unnamed;

/**
 * Receipt events of the receipt of the CRM screen, passed on to the frame.
 */
public class CrmReceiptHandler implements ReceiptCallback {

    private final MainAppFrame frame;

    public CrmReceiptHandler(MainAppFrame frame) {
        this.frame = frame;
    }
}
