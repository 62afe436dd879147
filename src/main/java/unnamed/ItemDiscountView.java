/*
 * Live adapter that exposes a receipt item's discount type and value as DiscountInfo; each call
 * reads the item's current fields.
 */
package unnamed;

/**
 * The discount of a sale line as it stands now: the line's discount type.
 */
class ItemDiscountView implements DiscountInfo {

    private final ReceiptItem item;

    ItemDiscountView(ReceiptItem item) {
        this.item = item;
    }

    @Override
    public DiscountType getType() {
        return item.discountType;
    }

    @Override
    public CashbackAmount getValue() {
        return item.discountValue;
    }
}
