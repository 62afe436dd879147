package unnamed;

/**
 * Receipt events of the receipt of the CRM screen. Joined with the CRM job; until then it cannot
 * be made.
 */
public class CrmReceiptHandler implements ReceiptCallback {

    public CrmReceiptHandler(MainAppFrame frame) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
