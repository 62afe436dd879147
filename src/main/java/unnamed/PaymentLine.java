package unnamed;

/**
 * One payment of a stored receipt line. Joined with the sales job; until then it throws.
 */
public class PaymentLine {

    public Form getPaymentForm() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The payment form a line was paid with. */
    public static class Form {

        public PaymentKind getType() {
            throw new UnsupportedOperationException("not joined yet");
        }

        /** The payment service of a coupon form (e.g. PCLPointsPmtService). */
        public String getServiceName() {
            throw new UnsupportedOperationException("not joined yet");
        }
    }
}
