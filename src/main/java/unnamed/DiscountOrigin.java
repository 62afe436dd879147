/*
 * Only one origin exists, and DiscountInfoFactory drops it.
 */
package unnamed;

/** Where a discount comes from: RABAT_KONTRAHENTA, the customer's (card's) discount. */
public enum DiscountOrigin {
    RABAT_KONTRAHENTA
}
