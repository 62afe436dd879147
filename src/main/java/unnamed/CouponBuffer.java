/*
 * Collects earned coupons across add calls and hands them out once: take returns everything in the
 * order added and empties the buffer. Both methods lock the buffer, so a take never sees half of
 * an add.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons a receipt's loyalty sale earned, kept until they are printed.
 */
public class CouponBuffer {

    private final List<Coupon> coupons = new ArrayList<>();

    /**
     * List.of throws NullPointerException for a null array or a null element, and then nothing is
     * added.
     */
    public synchronized void add(Coupon[] earned) {
        coupons.addAll(List.of(earned));
    }

    /** The coupons kept, which the buffer no longer holds. */
    public synchronized Coupon[] take() {
        Coupon[] taken = coupons.toArray(new Coupon[0]);
        coupons.clear();
        return taken;
    }
}
