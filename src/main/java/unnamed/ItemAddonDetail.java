/*
 * Mutable holder of a receipt line's product id and VAT rate, filled through its setters and read
 * directly by same-package code.
 */
package unnamed;

/**
 * A line an add-on shows as on the receipt; it takes its product and VAT rate from the line of the
 * saved formula document.
 */
public class ItemAddonDetail {

    DocumentId productId;
    CashbackAmount vatRate;

    public void setProductId(DocumentId productId) {
        this.productId = productId;
    }

    public void setVatRate(CashbackAmount vatRate) {
        this.vatRate = vatRate;
    }
}
