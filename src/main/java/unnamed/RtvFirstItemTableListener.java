/*
 * Adds each chosen item to the receipt model. An ItemException is caught and shown in an error
 * dialog titled Sprzedaż, with the item's code and the reason, so it never reaches the caller of
 * valueChanged.
 */
package unnamed;

/**
 * Adds the product chosen in an item table of the RTV sale to its receipt.
 */
public class RtvFirstItemTableListener implements ValueListener<Item> {

    private final MainAppFrame frame;
    private final ReceiptModel receipt;

    public RtvFirstItemTableListener(MainAppFrame frame, ReceiptModel receipt) {
        this.frame = frame;
        this.receipt = receipt;
    }

    @Override
    public void valueChanged(Item item) {
        try {
            receipt.add(item);
        } catch (ItemException e) {
            frame.showError("Sprzedaż", "Nie można sprzedać towaru o kodzie " + item.getCode() + ": " + e.getMessage());
        }
    }
}
