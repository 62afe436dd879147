package unnamed;

/**
 * The receipt of a card panel screen (CRM, RTV sale). Joined with the CRM job; until then it
 * cannot be made.
 */
public class ReceiptModel {

    public ReceiptModel(Receipt receipt, boolean rtvSale, SessionInfo session) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
