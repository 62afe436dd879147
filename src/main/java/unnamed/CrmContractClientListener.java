package unnamed;

import java.util.EventListener;

/**
 * Follows the client chosen in the CRM client table into the client contract. Joined with the CRM
 * job; until then it cannot be made.
 */
public class CrmContractClientListener implements EventListener {

    public CrmContractClientListener(MainAppFrame frame, ContractModel contract) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
