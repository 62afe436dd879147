package unnamed;

/**
 * Receipt events of the receipt of the RTV sale. Joined with the CRM job; until then it cannot be
 * made.
 */
public class RtvReceiptHandler implements ReceiptCallback {

    public RtvReceiptHandler(MainAppFrame frame) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
