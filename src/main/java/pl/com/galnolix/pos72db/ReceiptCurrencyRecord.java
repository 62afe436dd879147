/*
 * Builds a ReceiptCurrency row column by column through TableRecord.set and writes it with
 * insertRow. The key is station, document and currency, with no identity column, so no id is read
 * back.
 */
package pl.com.galnolix.pos72db;

import unnamed.CashbackAmount;
import unnamed.DbSession;

/**
 * Row of ReceiptCurrency: the total of a document paid in one currency, at the rate used.
 */
public class ReceiptCurrencyRecord extends TableRecord {

    public ReceiptCurrencyRecord() {
        super("ReceiptCurrency", null, "PosId", "ReceiptId", "CurrencyId");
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

    public void setRate(CashbackAmount value) {
        set("Rate", value);
    }

    public void setTotal(CashbackAmount value) {
        set("Total", value);
    }

    public void setTotalInCurrency(CashbackAmount value) {
        set("TotalInCurrency", value);
    }

    /** Inserts the row. */
    public void insert(DbSession session) {
        // Unlike save(true, ...), this never tries an update first; every set, non-null column
        // goes into the INSERT.
        insertRow(session);
    }
}
