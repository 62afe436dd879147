/*
 * Names the three kinds a code scanned at the lane can resolve to.
 */
package unnamed;

/** What a code scanned at the lane turned out to be. */
public enum ItemType {
    Product, CustomerCard, Coupon
}
