/*
 * The constants are lowercase, so valueOf needs exactly "kupon" or "bon".
 */
package unnamed;

/** A coupon (kupon) or a voucher (bon). */
public enum CouponKind {
    kupon, bon
}
