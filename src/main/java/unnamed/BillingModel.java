package unnamed;

/**
 * A customer order to realise as a receipt: its table, customer and reference. Joined with the
 * orders job; until then it throws.
 */
public class BillingModel {

    public int getTableNumber() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Null when the order has no customer. */
    public Customer getCustomer() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public String getReference() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
