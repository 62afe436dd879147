/*
 * Holds a ReceiptItem row for writing through TableRecord; ReceiptItemId is both the identity
 * column and the only key. On insert the identity column is left out of the statement and filled
 * with the value execute returns, so getReceiptItemId gives the new id only after save or load.
 * Setters store values under the column name; getters convert them back, integers through
 * Number.intValue and quantities through Amount.of.
 */
package pl.com.galnolix.pos72db;

import unnamed.CashbackAmount;
import unnamed.ChangeSet;

/**
 * Row of ReceiptItem: one item of a document. A new item gets its ReceiptItemId on save.
 */
public class ReceiptItemRecord extends TableRecord {

    public ReceiptItemRecord() {
        // Because identity and key are the same column, save(true, ...) updates the row whose
        // ReceiptItemId is set. A record without one gets 0 from updateRow and is inserted.
        super("ReceiptItem", "ReceiptItemId", "ReceiptItemId");
    }

    public Integer getPosId() {
        return getInteger("PosId");
    }

    public Integer getReceiptId() {
        return getInteger("ReceiptId");
    }

    public Integer getReceiptItemId() {
        return getInteger("ReceiptItemId");
    }

    public Integer getProductId() {
        return getInteger("ProductId");
    }

    /**
     * Null when the column was never set, or was loaded as null.
     */
    public CashbackAmount getQuantity() {
        return getAmount("Quantity");
    }

    public void setPosId(Integer value) {
        set("PosId", value);
    }

    public void setReceiptId(Integer value) {
        set("ReceiptId", value);
    }

    /**
     * Setting it on a new record makes save with replace update that row instead of inserting;
     * insertRow never writes this column.
     */
    public void setReceiptItemId(Integer value) {
        set("ReceiptItemId", value);
    }

    public void setState(Integer value) {
        set("State", value);
    }

    public void setProductId(Integer value) {
        set("ProductId", value);
    }

    public void setProductType(Integer value) {
        set("ProductType", value);
    }

    public void setPriceLevel(Integer value) {
        set("PriceLevel", value);
    }

    public void setExternalId(String value) {
        set("ExternalId", value);
    }

    public void setOrdinal(Integer value) {
        set("Ordinal", value);
    }

    public void setExtReceiptItemId(Integer value) {
        set("ExtReceiptItemId", value);
    }

    public void setVatRate(CashbackAmount value) {
        set("VatRate", value);
    }

    public void setQuantity(CashbackAmount value) {
        set("Quantity", value);
    }

    public void setBarcode(String value) {
        set("Barcode", value);
    }

    public void setDiscount(CashbackAmount value) {
        set("Discount", value);
    }

    public void setDiscountType(Integer value) {
        set("DiscountType", value);
    }

    public void setDiscountAmount(CashbackAmount value) {
        set("DiscountAmount", value);
    }

    public void setIsReturn(Integer value) {
        set("IsReturn", value);
    }

    public void setRemainingQuantity(CashbackAmount value) {
        set("RemainingQuantity", value);
    }

    public void setSellPrice(CashbackAmount value) {
        set("SellPrice", value);
    }

    public void setExpireDate(ChangeSet value) {
        set("ExpireDate", value);
    }

    public void setCalcType(Integer value) {
        set("CalcType", value);
    }

    public void setTotalNetto(CashbackAmount value) {
        set("TotalNetto", value);
    }

    public void setTotalBrutto(CashbackAmount value) {
        set("TotalBrutto", value);
    }

    public void setBulkPackQuantity(CashbackAmount value) {
        set("BulkPackQuantity", value);
    }
}
