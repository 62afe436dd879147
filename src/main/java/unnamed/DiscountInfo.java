/*
 * A read-only pair of a discount kind and its value, made by DiscountInfoFactory.
 */
package unnamed;

/**
 * What kind of discount or markup applies (rate, value, markups, none).
 */
public interface DiscountInfo {

    DiscountType getType();

    /** The rate or value of the discount or markup. */
    CashbackAmount getValue();
}
