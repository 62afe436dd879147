package unnamed;

import java.util.EventListener;

/**
 * Follows the edits of the CRM client into the client contract. Joined with the CRM job; until
 * then it cannot be made.
 */
public class CrmContractRecordListener implements EventListener {

    public CrmContractRecordListener(MainAppFrame frame, ContractModel contract) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
