/*
 * A plain pair whose package-private fields are read directly, as CouponSet.getCodes does.
 */
package unnamed;

/** A coupon's code scanned for a receipt, and the value it gives. */
public class CouponCode {

    final String code;
    final CashbackAmount value;

    public CouponCode(String code, CashbackAmount value) {
        this.code = code;
        this.value = value;
    }
}
