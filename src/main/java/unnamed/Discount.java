package unnamed;

/**
 * A discount added to a sale line's list of discounts.
 */
public interface Discount {

    /** The kind of the discount. */
    DiscountInfo getInfo();
}
