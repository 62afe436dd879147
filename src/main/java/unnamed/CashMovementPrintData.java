/*
 * Holds what a pay-in or pay-out printout needs: the stored movement plus its title, operator name
 * and amount already formatted as text, all set once in the constructor.
 */
package unnamed;

/**
 * What the printout of a pay-in or pay-out shows.
 */
public class CashMovementPrintData {

    final CashMovement movement;
    private final PaymentSource paymentSource;
    final String title;
    final String operatorName;
    final String amount;

    public CashMovementPrintData(CashMovement movement, PaymentSource paymentSource, String title,
            String operatorName, String amount) {
        this.movement = movement;
        this.paymentSource = paymentSource;
        this.title = title;
        this.operatorName = operatorName;
        this.amount = amount;
    }
}
