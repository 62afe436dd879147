package unnamed;

/**
 * Makes the discount info of a given kind and amount.
 */
final class DiscountInfoFactory {

    private DiscountInfoFactory() {
    }

    /** A discount of the type and value. Joined with the sale jobs. */
    static DiscountInfo create(DiscountType type, CashbackAmount value) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
