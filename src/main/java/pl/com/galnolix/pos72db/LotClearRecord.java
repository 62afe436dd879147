/*
 * Maps one LotClear row onto named setters over the generic TableRecord storage; LotService fills
 * a record through these setters and then saves it.
 */
package pl.com.galnolix.pos72db;

import unnamed.CashbackAmount;
import unnamed.ChangeSet;

/**
 * Row of LotClear: a quantity of a lot taken (or given back) by one document item.
 */
public class LotClearRecord extends TableRecord {

    /** The item brought the quantity into the lot. */
    public static final int TYPE_INCOME = 1;

    /** The item took the quantity out of the lot. */
    public static final int TYPE_OUTCOME = 2;

    /** The item (an order) holds the quantity for later. */
    public static final int TYPE_RESERVATION = 3;

    public LotClearRecord() {
        // Passes the table, its id column and the lot, item and Type columns; insertLotClear's
        // replacing save depends on matching an existing clear by the same lot, item and
        // direction.
        super("LotClear", "LotClearId", "LotId", "PosId", "ReceiptId", "ReceiptItemId", "Type");
    }

    public void setLotId(int value) {
        set("LotId", value);
    }

    public void setPosId(int value) {
        set("PosId", value);
    }

    public void setReceiptId(Integer value) {
        set("ReceiptId", value);
    }

    public void setReceiptItemId(Integer value) {
        set("ReceiptItemId", value);
    }

    /**
     * LotService sets Type only to TYPE_INCOME or TYPE_OUTCOME, derived from the sign of the
     * quantity.
     */
    public void setType(int value) {
        set("Type", value);
    }

    public void setQuantity(CashbackAmount value) {
        set("Quantity", value);
    }

    public void setCreation(ChangeSet value) {
        set("Creation", value);
    }

    public void setLastUpdate(ChangeSet value) {
        set("LastUpdate", value);
    }
}
