/*
 * Discount and markup kinds, each by rate or by value; NONE means neither.
 */
package unnamed;

/**
 * Kind of discount or markup of a sale line.
 */
public enum DiscountType {
    NONE, RATE, VALUE, MARKUP_RATE, MARKUP_VALUE
}
