/*
 * Holds an order read from storage and its optional customer in the shape a receipt is built from.
 * There is never a table, and the reference comes from the order's DocNumber field.
 */
package unnamed;

/**
 * A customer order to realise as a receipt: the stored order (a document of type 33), its
 * customer and its number as the reference.
 */
public class BillingModel {

    private final DataRecord order;
    private final Customer customer;

    /** @param customer the order's customer, or null when it has none */
    public BillingModel(DataRecord order, Customer customer) {
        this.order = order;
        this.customer = customer;
    }

    /** The stored order with its lines (ReceiptDao.readDocument). */
    public DataRecord getOrder() {
        return order;
    }

    /** An order is for no table. */
    public int getTableNumber() {
        // The value -1 stands for "no table", and every order returns it.
        return -1;
    }

    /** Null when the order has no customer. */
    public Customer getCustomer() {
        return customer;
    }

    public String getReference() {
        // This is read from the record on each call rather than kept, so it always matches the
        // record's current DocNumber.
        return order.getString("DocNumber");
    }
}
