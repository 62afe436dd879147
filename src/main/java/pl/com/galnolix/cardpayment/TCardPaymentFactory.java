package pl.com.galnolix.cardpayment;

import unnamed.CashbackAmount;

/**
 * Creates the editors of card operations. Joined with the card payment job; until then it throws.
 */
public final class TCardPaymentFactory {

    private TCardPaymentFactory() {
    }

    public static ICardPaymentEditor createCardPaymentEditor(
            ICardPaymentEditor.CP_Direction direction, boolean manualSale, CashbackAmount amount,
            CashbackAmount cashback, Object posNumber, int transactionNumber, int cashierNumber,
            String cashierName, Object pageRef, String serviceName, Object receiptNumber,
            Object display, Object printer, Object config) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
