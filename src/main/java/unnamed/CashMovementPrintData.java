package unnamed;

/**
 * What the printout of a pay-in or pay-out shows. Joined with the cash operations job.
 */
public class CashMovementPrintData {

    private final CashMovement movement;
    private final PaymentSource paymentSource;
    private final String title;
    private final String operatorName;
    private final String amount;

    public CashMovementPrintData(CashMovement movement, PaymentSource paymentSource, String title,
            String operatorName, String amount) {
        this.movement = movement;
        this.paymentSource = paymentSource;
        this.title = title;
        this.operatorName = operatorName;
        this.amount = amount;
    }
}
