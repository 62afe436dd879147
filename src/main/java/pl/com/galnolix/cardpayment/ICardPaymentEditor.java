/*
 * Describes a card operation in two halves: request values (kind, amount, POS, transaction and
 * cashier numbers, shop header, service name) that are fixed when the operation is made, and
 * result values that the transaction writes through the setters while it runs. getService resolves
 * the service from getServiceName on each call. In TCardPaymentEditor, finishing the session logs
 * the acceptance and account number as they stand at that moment. They must therefore be set
 * before setSessionFinished(true) to appear in the log.
 */
package pl.com.galnolix.cardpayment;

import unnamed.CashbackAmount;

/**
 * Request and result of one card operation: what is asked of the terminal and what it answered.
 */
public interface ICardPaymentEditor {

    /** Kind of card operation. */
    enum CP_Direction {
        CPD_Sale,
        CPD_Refund,
        CPD_LastTransaction,
        CPD_DayReport
    }

    CP_Direction getDirection();

    /** Whether the card data are keyed in by hand instead of read from the card. */
    boolean getManualSale();

    CashbackAmount getAmount();

    int getPOSNumber();

    int getPOSTransactionNumber();

    int getCashierNumber();

    /** The shop's name and address printed at the head of the card slip. */
    String getShopInfo();

    /** The name of the card service the operation runs on (PaymentForm.CardPaymentService). */
    String getServiceName();

    /** The registered service of that name. */
    ICardPaymentService getService() throws ECardPaymentException;

    /** The printer of the card slips of services that have none of their own. */
    ICardPaymentPrinter getPrinter();

    /** Whether the terminal accepted the operation. */
    boolean isAcceptance();

    void setAcceptance(boolean acceptance);

    /** Whether the operation has ended, accepted or not. */
    boolean isSessionFinished();

    void setSessionFinished(boolean finished);

    /** Why the operation was declined; empty when it was accepted. */
    String getDeclinedMessage();

    void setDeclinedMessage(String message);

    /**
     * Has no getter; TCardPaymentEditor uses it only in the log line written when the session
     * finishes.
     */
    void setAccountNumber(String accountNumber);

    /** The cash paid out with the sale (CashBack); zero when none. */
    CashbackAmount getAmountCashback();

    void setAmountCashback(CashbackAmount cashback);
}
