/*
 * Runs one card operation: executePayment reads the request from the editor and records the
 * outcome there.
 */
package pl.com.galnolix.cardpayment;

/**
 * One run of a card operation on a service's terminal.
 */
public interface ICardPaymentTransaction {

    /** Runs the operation the editor asks for and writes its result into the editor. */
    void executePayment(ICardPaymentEditor editor);

    boolean isLastTransactionAvailable();
}
