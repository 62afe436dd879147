/*
 * Wraps one receipt line in one of three shapes: a view built from a position and detail, a holder
 * of a stored receipt's payments, or an editable line tied to a Receipt. An editable line keeps
 * pending edits in its fields: the product and quantity passed to found, a price, a quantity and a
 * discount. commit then pushes them into the Receipt or its ReceiptItem. The getters read the
 * ReceiptItem when one is attached and otherwise fall back to the pending product and quantity, so
 * a draft needs found to have run before its price or value is read.
 */
package unnamed;

/**
 * A line of a receipt: its position in the document and what it shows; or a line being edited
 * (ReceiptLines): a draft finds a product and adds it when committed, a line of the receipt gets
 * the quantity and discount set on it when committed.
 */
public class ReceiptLine {

    /**
     * Stays null for payment lines and for lines being edited.
     */
    final Integer position;
    final ItemAddonDetail detail;
    /**
     * Never null: lines built from a position get an empty array.
     */
    private final PaymentLine[] payments;
    private Receipt receipt = null;
    private ReceiptItem item = null;
    private boolean draft = false;
    private ProductSearch search = null;
    private Product product = null;
    private CashbackAmount quantity = null;
    private DiscountType discountType = null;
    private CashbackAmount discountValue = null;
    /**
     * Pending edits: commit applies each non-null one and then nulls price, quantity and discount
     * type, so a second commit does not apply them again.
     */
    private CashbackAmount price = null;

    public ReceiptLine(Integer position, ItemAddonDetail detail) {
        this.position = position;
        this.detail = detail;
        this.payments = new PaymentLine[0];
    }

    /** The line of the payments of a stored receipt. */
    public ReceiptLine(PaymentLine[] payments) {
        this.position = null;
        this.detail = null;
        this.payments = payments;
    }

    public PaymentLine[] getPayments() {
        return payments;
    }

    /** A line being edited: of the item, or a draft of the receipt when item is null. */
    ReceiptLine(Receipt receipt, ReceiptItem item) {
        // The cast makes Java choose the (Integer, ItemAddonDetail) constructor rather than this
        // (Receipt, ReceiptItem) one, so position and detail stay null.
        this((Integer) null, null);
        this.receipt = receipt;
        this.item = item;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public ProductSearch getProductSearch() {
        // Created on first call and then kept, so repeated calls return the same search, which is
        // given this line.
        if (search == null) {
            search = new ProductSearch(this);
        }
        return search;
    }

    void found(Product found, CashbackAmount foundQuantity) {
        product = found;
        quantity = foundQuantity;
    }

    public CashbackAmount getQuantity() {
        // A quantity that was set or found wins; otherwise an item line shows the item's quantity,
        // and a draft with nothing found yields null.
        return quantity != null || item == null ? quantity : item.getQuantityUnit();
    }

    public void setQuantity(CashbackAmount quantity) {
        this.quantity = quantity;
    }

    /** The unit price the line takes when committed. */
    public void setPrice(CashbackAmount price) {
        this.price = price;
    }

    /** The line's number on the receipt, voided lines counted (a draft: the number it will take). */
    public int position() {
        // indexOf over the full item list (voided items included) is zero-based, hence the +1: the
        // third item gives 3, and a draft on a receipt of 3 items gives 4.
        return item != null ? receipt.getItems().indexOf(item) + 1 : receipt.getItems().size() + 1;
    }

    public ReceiptItem getItem() {
        return item;
    }

    public CashbackAmount getPrice() {
        // A draft reads the product passed to found, so found must have run first.
        return item != null ? item.getPrice() : product.getPrice();
    }

    /** The value of the line after its discount. */
    public CashbackAmount getValue() {
        // For a draft: the found price times the pending quantity, set to 2 decimal places; for
        // example 2.50 × 3 gives 7.50.
        return item != null ? item.getTotalMin() : product.getPrice().multiply(quantity).setScale(2);
    }

    public DiscountInfo getDiscount() {
        return item != null ? item.getDiscountInfo() : null;
    }

    /** What the discount takes off the line (negative for a markup). */
    public CashbackAmount getDiscountAmount() {
        return item == null ? Amount.ZERO : discountOf(item);
    }

    static CashbackAmount discountOf(ReceiptItem item) {
        // The undiscounted total (base price × quantity, at scale 2) minus the item's total: base
        // 10.00 × 2 = 20.00 with a total of 18.00 gives 2.00, and a markup to 22.00 gives -2.00.
        return item.getBasePrice().multiply(item.getQuantityUnit()).setScale(2).subtract(item.getTotalMin());
    }

    public String getCode() {
        return item.getBarcode();
    }

    public void setDiscount(DiscountType type, CashbackAmount value, boolean replace, DiscountScope scope) {
        discountType = type;
        discountValue = value;
    }

    /**
     * A draft adds its product in its quantity to the receipt; a line of the receipt takes the
     * quantity and discount set.
     */
    public void commit() throws ItemException, WarningException {
        // A draft only adds its product and quantity; a pending price or discount is not applied
        // to it.
        if (draft) {
            receipt.addItem(product, quantity, null);
            return;
        }
        if (price != null) {
            // The price is checked before anything is written, so a refused price also leaves the
            // quantity and discount uncommitted and the price still pending.
            if (price.compareTo(item.getProduct().getMinPrice()) < 0) {
                throw new WarningException(WarningCode.MIN_PRICE_REACHED_FOR_PRODUCT, item.getProduct().getName());
            }
            item.setGrossPrice(price);
            price = null;
        }
        if (quantity != null) {
            item.setQuantity(quantity);
            quantity = null;
        }
        if (discountType != null) {
            item.setDiscount(discountType, discountValue);
            discountType = null;
        }
    }
}
