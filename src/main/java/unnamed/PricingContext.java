/*
 * Holds one receipt, set once at construction and only read afterwards.
 */
package unnamed;

/** The document a loyalty session prices: the receipt whose lines take the card's discount. */
public class PricingContext {

    private final Receipt receipt;

    public PricingContext(Receipt receipt) {
        this.receipt = receipt;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
