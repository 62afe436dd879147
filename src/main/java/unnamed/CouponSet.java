/*
 * Keeps the coupon codes added to a receipt in order and tells each registered listener as a code
 * is added. The issued vouchers and coupons are handed out as array copies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons of a lane receipt: the codes the customer added (standard coupons), and the vouchers
 * and coupons issued to the receipt, each told to the listeners.
 */
public class CouponSet {

    private final List<CouponCode> codes = new ArrayList<>();
    private final List<String> issuedVouchers = new ArrayList<>();
    private final List<String> issuedCoupons = new ArrayList<>();
    private final List<CouponListener> listeners = new ArrayList<>();

    public String[] getCodes() {
        String[] result = new String[codes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = codes.get(i).code;
        }
        return result;
    }

    public CouponType getType() {
        return CouponType.StandardCoupon;
    }

    /**
     * The code is stored before the listeners hear of it, so a listener that reads getCodes
     * already sees it; duplicate codes are kept.
     */
    void add(CouponCode coupon) {
        codes.add(coupon);
        for (CouponListener listener : listeners) {
            listener.couponAdded(coupon.code);
        }
    }

    public void addCouponListener(CouponListener listener) {
        // CouponListener does not override equals, so the same listener object is registered at
        // most once, while distinct listeners are all kept.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String[] getIssuedVouchers() {
        return issuedVouchers.toArray(new String[0]);
    }

    public String[] getIssuedCoupons() {
        return issuedCoupons.toArray(new String[0]);
    }
}
