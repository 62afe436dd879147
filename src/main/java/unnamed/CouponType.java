/*
 * A single constant, returned by CouponSet.getType for every receipt.
 */
package unnamed;

/** The kind of the coupons of a receipt. */
public enum CouponType {
    StandardCoupon
}
