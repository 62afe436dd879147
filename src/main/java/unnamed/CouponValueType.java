/*
 * The constants are lowercase, so valueOf needs exactly "kwota" or "procent".
 */
package unnamed;

/** A coupon's value is an amount (kwota) or a rate (procent). */
public enum CouponValueType {
    kwota, procent
}
