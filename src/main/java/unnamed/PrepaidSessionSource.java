/*
 * A PaymentSession of the prepaid bill kind; execute starts it with the screen passed for both
 * screen roles and with the request's receipt.
 */
package unnamed;

/**
 * A prepaid top-up session with a provider: the top-up is sold on the request's receipt.
 */
public class PrepaidSessionSource extends PaymentSession {

    PrepaidSessionSource(String provider, Runnable onEnd) {
        super(provider, onEnd);
    }

    @Override
    public BillKind getBillKind() {
        return BillKind.st_Prepaid;
    }

    void execute(PrepaidBillScreen screen, PrepaidRequest request) {
        run(screen, screen, request.receipt);
    }
}
