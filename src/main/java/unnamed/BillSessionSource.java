/*
 * A payment session that always reports itself as a bill and, when executed, passes the prepaid
 * and bill screen together with its receipt to the inherited run.
 */
package unnamed;

/**
 * A bill-payment session with a provider: the payment is sold on the receipt.
 */
public class BillSessionSource extends PaymentSession {

    private final Receipt receipt;

    BillSessionSource(String provider, Receipt receipt, Runnable onEnd) {
        super(provider, onEnd);
        this.receipt = receipt;
    }

    @Override
    public BillKind getBillKind() {
        return BillKind.st_Bill;
    }

    void execute(PrepaidBillScreen screen) {
        run(screen, screen, receipt);
    }
}
