package unnamed;

import java.util.EventListener;

/**
 * Adds the product chosen in the first item table of the RTV sale to its receipt. Joined with the
 * CRM job; until then it cannot be made.
 */
public class RtvFirstItemTableListener implements EventListener {

    public RtvFirstItemTableListener(MainAppFrame frame, ReceiptModel receipt) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
