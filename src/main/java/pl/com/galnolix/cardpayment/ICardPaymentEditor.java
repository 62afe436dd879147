package pl.com.galnolix.cardpayment;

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
}
