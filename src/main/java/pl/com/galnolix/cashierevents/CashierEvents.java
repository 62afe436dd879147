package pl.com.galnolix.cashierevents;

import unnamed.CashbackAmount;
import unnamed.DocumentId;
import unnamed.Operator;

/**
 * The hooks told of a receipt's card and discount changes.
 */
public class CashierEvents {

    public void onCardChanged(DocumentId saleId, String cardNumber, SaleEventData data) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void onCashbackChanged(DocumentId saleId, CashbackAmount cashback, Operator operator, SaleEventData data) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
