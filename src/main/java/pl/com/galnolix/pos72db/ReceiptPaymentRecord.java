/*
 * Builds a ReceiptPayment row through setters and inserts it with insertRow; with no identity
 * column, nothing is read back. Station, document, currency and payment form are the key columns
 * TableRecord would update by, and each amount is kept both in base value and in the currency
 * paid.
 */
package pl.com.galnolix.pos72db;

import unnamed.CashbackAmount;
import unnamed.DbSession;

/**
 * Row of ReceiptPayment: one payment of a document in a payment form and currency, with the change
 * given.
 */
public class ReceiptPaymentRecord extends TableRecord {

    public ReceiptPaymentRecord() {
        super("ReceiptPayment", null, "PosId", "ReceiptId", "CurrencyId", "PaymentFormId");
    }

    public void setPosId(int value) {
        set("PosId", value);
    }

    public void setReceiptId(int value) {
        set("ReceiptId", value);
    }

    public void setCurrencyId(int value) {
        set("CurrencyId", value);
    }

    public void setPaymentFormId(int value) {
        set("PaymentFormId", value);
    }

    public void setValue(CashbackAmount value) {
        set("Value", value);
    }

    public void setValueInCurrency(CashbackAmount value) {
        set("ValueInCurrency", value);
    }

    public void setChange(CashbackAmount value) {
        set("Change", value);
    }

    public void setChangeInCurrency(CashbackAmount value) {
        set("ChangeInCurrency", value);
    }

    /**
     * A null description, like any null column, is left out of the INSERT, so the column takes its
     * database default.
     */
    public void setDescription(String value) {
        set("Description", value);
    }

    /** Inserts the row. */
    public void insert(DbSession session) {
        insertRow(session);
    }
}
