/*
 * Hands each client the view reports to ContractModel.setClient, which in turn refreshes the
 * listeners of the contract panel.
 */
package unnamed;

/**
 * Follows the client chosen in a client table, or edited in the client form, into a client or
 * warranty contract.
 */
public class CrmContractClientListener implements ValueListener<ClientRecord> {

    private final ContractModel contract;

    /** The frame is not needed here. */
    public CrmContractClientListener(MainAppFrame frame, ContractModel contract) {
        this.contract = contract;
    }

    @Override
    public void valueChanged(ClientRecord client) {
        contract.setClient(client);
    }
}
