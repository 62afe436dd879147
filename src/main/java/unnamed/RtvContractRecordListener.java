package unnamed;

import java.util.EventListener;

/**
 * Follows the edits of the RTV warranty into the warranty contract and the client table. Joined
 * with the CRM job; until then it cannot be made.
 */
public class RtvContractRecordListener implements EventListener {

    public RtvContractRecordListener(MainAppFrame frame, WarrantyContractModel contract,
            ClientTableModel clients) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
