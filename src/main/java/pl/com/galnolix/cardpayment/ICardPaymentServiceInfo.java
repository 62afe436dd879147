/*
 * Names a registered card service and the optional operations (day report, last transaction) it
 * supports.
 */
package pl.com.galnolix.cardpayment;

/**
 * A registered card payment service: its name and the reports it offers.
 */
public interface ICardPaymentServiceInfo {

    String getName();

    boolean isDailyReportAvailable();

    boolean isLastTransactionAvailable();
}
