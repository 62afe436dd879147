package unnamed;

/**
 * Follows the client chosen in a client table, or edited in the client form, into a client or
 * warranty contract.
 */
public class ContractClientListener implements ValueListener<ClientRecord> {

    private final ContractModel contract;

    /** The frame is not needed here. */
    public ContractClientListener(MainAppFrame frame, ContractModel contract) {
        this.contract = contract;
    }

    @Override
    public void valueChanged(ClientRecord client) {
        contract.setClient(client);
    }
}
