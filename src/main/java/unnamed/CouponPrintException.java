/*
 * A checked exception whose only state besides the message is the flag fixed at construction.
 */
package unnamed;

/** Coupons cannot be printed; recoverable tells whether the sale may go on without them. */
public class CouponPrintException extends Exception {

    private final boolean recoverable;

    public CouponPrintException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
