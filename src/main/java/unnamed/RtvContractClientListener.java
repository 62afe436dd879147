package unnamed;

import java.util.EventListener;

/**
 * Follows the client chosen in the client table of the RTV sale into the warranty contract. Joined
 * with the CRM job; until then it cannot be made.
 */
public class RtvContractClientListener implements EventListener {

    public RtvContractClientListener(MainAppFrame frame, WarrantyContractModel contract) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
