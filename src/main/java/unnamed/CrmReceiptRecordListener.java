/*
 * Passes every client the view reports to ReceiptModel.setCustomer, whose listeners then update
 * the receipt card's customer label.
 */
package unnamed;

/**
 * Follows the edits of the CRM client into the receipt of the CRM screen: the client is its
 * customer.
 */
public class CrmReceiptRecordListener implements ValueListener<ClientRecord> {

    private final ReceiptModel receipt;

    /** The frame is not needed here. */
    public CrmReceiptRecordListener(MainAppFrame frame, ReceiptModel receipt) {
        this.receipt = receipt;
    }

    @Override
    public void valueChanged(ClientRecord client) {
        receipt.setCustomer(client);
    }
}
