package unnamed;

/**
 * Handles the rows of the pay-in and pay-out list. Joined with the cash operations job.
 */
public class PaymentListHandler {

    private final MainAppFrame frame;
    private final PaymentListSource source;

    public PaymentListHandler(MainAppFrame frame, PaymentListSource source) {
        this.frame = frame;
        this.source = source;
    }
}
