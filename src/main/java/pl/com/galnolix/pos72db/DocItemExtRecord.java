/*
 * Maps one DocItemExt row, identified by PosId, ReceiptId and ReceiptItemId, so that it sits
 * beside exactly one ReceiptItem row. Each setter stores its value under the column of the same
 * name. DocumentService.createDocument fills only the key, IsActive and PurchasePriceNetto before
 * saving, and leaves the other columns unset.
 */
package pl.com.galnolix.pos72db;

import unnamed.CashbackAmount;

/**
 * Row of DocItemExt: the prices and totals before and after correction of one document item, and
 * which values the item was computed from.
 */
public class DocItemExtRecord extends TableRecord {

    public DocItemExtRecord() {
        // The three key columns match the ReceiptItem key, so the item id must come from a
        // ReceiptItem row that is already saved.
        super("DocItemExt", null, "PosId", "ReceiptId", "ReceiptItemId");
    }

    public void setPosId(Integer value) {
        set("PosId", value);
    }

    public void setReceiptId(Integer value) {
        set("ReceiptId", value);
    }

    public void setReceiptItemId(Integer value) {
        set("ReceiptItemId", value);
    }

    /**
     * Each Netto and Brutto column is set on its own; no setter derives one from the other or from
     * a quantity.
     */
    public void setOldRetailPriceBrutto(CashbackAmount value) {
        set("OldRetailPriceBrutto", value);
    }

    public void setOldRetailPriceNetto(CashbackAmount value) {
        set("OldRetailPriceNetto", value);
    }

    public void setRetailPriceBrutto(CashbackAmount value) {
        set("RetailPriceBrutto", value);
    }

    public void setRetailPriceNetto(CashbackAmount value) {
        set("RetailPriceNetto", value);
    }

    /**
     * The Corrected, Default and plain purchase prices are separate columns, and setting one
     * leaves the others as they were.
     */
    public void setCorrectedPurchasePriceBrutto(CashbackAmount value) {
        set("CorrectedPurchasePriceBrutto", value);
    }

    public void setCorrectedPurchasePriceNetto(CashbackAmount value) {
        set("CorrectedPurchasePriceNetto", value);
    }

    public void setDefaultPurchasePriceNetto(CashbackAmount value) {
        set("DefaultPurchasePriceNetto", value);
    }

    public void setDefaultPurchasePriceBrutto(CashbackAmount value) {
        set("DefaultPurchasePriceBrutto", value);
    }

    /**
     * PurchasePriceNetto is the one price that createDocument sets, either from the item or from
     * the price computed for the made item.
     */
    public void setPurchasePriceNetto(CashbackAmount value) {
        set("PurchasePriceNetto", value);
    }

    public void setPurchasePriceBrutto(CashbackAmount value) {
        set("PurchasePriceBrutto", value);
    }

    public void setOriginalTotalRetailBrutto(CashbackAmount value) {
        set("OriginalTotalRetailBrutto", value);
    }

    public void setOriginalTotalRetailNetto(CashbackAmount value) {
        set("OriginalTotalRetailNetto", value);
    }

    public void setOriginalTotalPurchaseBrutto(CashbackAmount value) {
        set("OriginalTotalPurchaseBrutto", value);
    }

    public void setOriginalTotalPurchaseNetto(CashbackAmount value) {
        set("OriginalTotalPurchaseNetto", value);
    }

    /**
     * OriginalQuantity is the only quantity column here; createDocument stores the current
     * quantity on the ReceiptItem row.
     */
    public void setOriginalQuantity(CashbackAmount value) {
        set("OriginalQuantity", value);
    }

    public void setCorrectedTotalRetailBrutto(CashbackAmount value) {
        set("CorrectedTotalRetailBrutto", value);
    }

    public void setCorrectedTotalRetailNetto(CashbackAmount value) {
        set("CorrectedTotalRetailNetto", value);
    }

    public void setCorrectedTotalPurchaseBrutto(CashbackAmount value) {
        set("CorrectedTotalPurchaseBrutto", value);
    }

    public void setCorrectedTotalPurchaseNetto(CashbackAmount value) {
        set("CorrectedTotalPurchaseNetto", value);
    }

    /**
     * createDocument writes 1 here for every new item; the setter itself accepts any Integer.
     */
    public void setIsActive(Integer value) {
        set("IsActive", value);
    }

    /**
     * The IsSource and IsPrice flags are plain Integers, and setting them leaves the related price
     * columns untouched.
     */
    public void setIsSourcePurchaseValueBrutto(Integer value) {
        set("IsSourcePurchaseValueBrutto", value);
    }

    public void setIsSourceRetailValueBrutto(Integer value) {
        set("IsSourceRetailValueBrutto", value);
    }

    public void setIsSourcePriceValueQuantity(Integer value) {
        set("IsSourcePriceValueQuantity", value);
    }

    public void setIsPriceRetailPurchase(Integer value) {
        set("IsPriceRetailPurchase", value);
    }
}
