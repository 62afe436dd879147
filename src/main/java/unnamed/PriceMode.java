/*
 * Has a single constant: the discount written into the price.
 */
package unnamed;

/**
 * How a discount enters the price of a sale line.
 */
public enum PriceMode {
    DISCOUNT_IN_PRICE
}
