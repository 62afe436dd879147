/*
 * Checked exception for slip or report printing failures, always built with both a message and its
 * cause.
 */
package pl.com.galnolix.cardpayment;

/**
 * Checked failure while printing a card payment slip or report.
 */
public class ECardPaymentPrinterException extends Exception {

    public ECardPaymentPrinterException(String message, Throwable cause) {
        super(message, cause);
    }
}
