/*
 * Holds a Receipt for a panel screen, together with its customer's display name and a list of
 * listeners. setCustomer and add change the receipt and then call every listener with this model,
 * in the order they were added, so views can read the new state after each change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The receipt of a card panel screen (CRM, RTV sale): its customer (the client edited) and the
 * items added to it from the item tables, told to its listeners.
 */
public class ReceiptModel {

    private final Receipt receipt;
    private final boolean rtvSale;
    private String customer = "";
    private final List<ValueListener<ReceiptModel>> listeners = new ArrayList<>();

    /** The session is not needed here. */
    public ReceiptModel(Receipt receipt, boolean rtvSale, SessionInfo session) {
        this.receipt = receipt;
        this.rtvSale = rtvSale;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    /** Whether the receipt is the one of the RTV sale (not of a client contract). */
    public boolean isRtvSale() {
        return rtvSale;
    }

    public void addListener(ValueListener<ReceiptModel> listener) {
        listeners.add(listener);
    }

    /** The client is the receipt's customer, known by the card number or else the tax id. */
    public void setCustomer(ClientRecord client) {
        // An empty card number falls back to the tax id; for example, a client with no card and
        // tax id 123 is assigned by 123.
        String code = client.get("CardNumber").isEmpty() ? client.get("TaxId") : client.get("CardNumber");
        receipt.getCustomerData().assign(code, client);
        customer = client.get("Name");
        changed();
    }

    /** The name of the receipt's customer, empty when none is chosen. */
    public String getCustomer() {
        return customer;
    }

    /**
     * Sells one of the item (the product of its code).
     *
     * @throws ItemException when the product is not sold (no active product of the code)
     */
    public void add(Item item) throws ItemException {
        // Only the first product found is sold, always in quantity one and with no price override;
        // a failed lookup throws before any listener is called.
        Product[] found = ArrayUtil.getItemCatalog().findByCode(item.getCode());
        if (found.length == 0) {
            throw new ItemException(ErrorCode.ITEM_NOT_FOUND);
        }
        receipt.addItem(found[0], Amount.ONE, null);
        changed();
    }

    private void changed() {
        for (ValueListener<ReceiptModel> listener : listeners) {
            listener.valueChanged(this);
        }
    }
}
