package unnamed;

/**
 * Price of one fuel product on the dispensers. Joined with the fuel job; until then its members
 * throw.
 */
public class DispenserPrice {

    /** Code of the product in the product list. */
    public String getProductCode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setPrice(CashbackAmount price) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
