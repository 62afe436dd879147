package unnamed;

/**
 * A discount added to a sale line's list of discounts.
 */
public interface Discount {

    /** The kind of the discount. */
    DiscountInfo getInfo();

    /** The discount on one unit. */
    CashbackAmount getValue();

    /** What the discount is for, e.g. the promotion's name. */
    String getName();
}
