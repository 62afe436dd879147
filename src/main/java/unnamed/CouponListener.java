/*
 * Writes one INFO entry to the owner's logger for each coupon that CouponSet.add reports, with the
 * coupon's code in the message.
 */
package unnamed;

import java.util.logging.Level;

/** Told of each coupon added to a lane receipt: the lane's log records it. */
class CouponListener {

    private final NcrCardPaymentUi owner;

    CouponListener(NcrCardPaymentUi owner) {
        this.owner = owner;
    }

    void couponAdded(String code) {
        owner.logger.log(Level.INFO, "Dodano kupon " + code);
    }
}
