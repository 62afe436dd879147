/*
 * Carries a card service failure as a checked exception, with a message and optionally the
 * underlying cause.
 */
package pl.com.galnolix.cardpayment;

/**
 * Checked failure of a card payment service or its terminal.
 */
public class ECardPaymentException extends Exception {

    public ECardPaymentException(String message) {
        super(message);
    }

    public ECardPaymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
