package unnamed;

/**
 * Asks how the receipt discounts go onto the invoice items. Joined with the invoice jobs; until
 * then its members throw.
 */
public class DiscountDialog implements ContentView {

    private final InvoicePanel owner;
    private final ButtonFactory buttonFactory;

    public DiscountDialog(InvoicePanel owner, ButtonFactory buttonFactory) {
        this.owner = owner;
        this.buttonFactory = buttonFactory;
    }

    /** The discount mode given to Invoice.setDiscount for every item. */
    public int getDiscountMode() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
