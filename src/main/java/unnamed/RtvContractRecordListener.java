/*
 * On every warranty change, hands the record to the contract model and then filters the clients by
 * its Client value.
 */
package unnamed;

/**
 * Follows the edits of the RTV warranty into the warranty contract, and narrows the client table
 * to the warranty's client (its name or tax id).
 */
public class RtvContractRecordListener implements ValueListener<WarrantyRecord> {

    private final WarrantyContractModel contract;
    private final ClientTableModel clients;

    /** The frame is not needed here. */
    public RtvContractRecordListener(MainAppFrame frame, WarrantyContractModel contract,
            ClientTableModel clients) {
        this.contract = contract;
        this.clients = clients;
    }

    @Override
    public void valueChanged(WarrantyRecord warranty) {
        contract.setWarranty(warranty);
        // The filter follows the contract update, so both take the same warranty. A null warranty
        // fails at get with NullPointerException.
        clients.setFilter(warranty.get("Client"));
    }
}
