/*
 * Turns changes to a receipt's card and customer discount into INFO lines in the program log,
 * naming the receipt by its id, or "(nowy)" when it has none yet.
 */
package pl.com.galnolix.cashierevents;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.CashbackAmount;
import unnamed.DocumentId;
import unnamed.Operator;

/**
 * The hooks told of a receipt's card and discount changes. The station has no other listener of
 * them: each change goes to the program's log.
 */
public class CashierEvents {

    /**
     * An empty card number is logged as removed.
     */
    public void onCardChanged(DocumentId saleId, String cardNumber, SaleEventData data) {
        MainApplication.getLogger().log(Level.INFO, "Paragon " + describe(saleId) + ": karta "
                + (cardNumber.isEmpty() ? "usunięta" : cardNumber));
    }

    /**
     * The discount is formatted with format(2) and followed by a percent sign; the operator part
     * appears only when an operator is given.
     */
    public void onCashbackChanged(DocumentId saleId, CashbackAmount cashback, Operator operator, SaleEventData data) {
        MainApplication.getLogger().log(Level.INFO, "Paragon " + describe(saleId) + ": rabat klienta "
                + cashback.format(2) + "%" + (operator == null ? "" : ", operator " + operator.getId()));
    }

    private static String describe(DocumentId saleId) {
        return saleId == null ? "(nowy)" : saleId.toString();
    }
}
