/*
 * Wraps a kind and a value into an anonymous DiscountInfo that hands them back unchanged, null
 * included.
 */
package unnamed;

/**
 * Makes discount descriptors: a kind and value, from where it comes.
 */
final class DiscountInfoFactory {

    private DiscountInfoFactory() {
    }

    /**
     * Same as the three-argument form, with no origin.
     */
    static DiscountInfo create(DiscountType type, CashbackAmount value) {
        return create(type, value, null);
    }

    /** The origin (RABAT_KONTRAHENTA: a card's discount) is not kept: nothing asks a discount for it. */
    static DiscountInfo create(DiscountType type, CashbackAmount value, DiscountOrigin origin) {
        // The anonymous class captures only type and value, so nothing else about the discount can
        // be read back from it.
        return new DiscountInfo() {
            @Override
            public DiscountType getType() {
                return type;
            }

            @Override
            public CashbackAmount getValue() {
                return value;
            }
        };
    }
}
