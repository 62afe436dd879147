package unnamed;

/**
 * Options of an invoice chosen once per receipt: gastronomic invoice, and whether to skip the
 * discount dialog. Joined with the invoice jobs; until then its members throw.
 */
public class InvoiceOptionsDialog implements ContentView {

    private final ButtonFactory buttonFactory;
    private final Invoice invoice;
    private final boolean optionsMode;
    private final boolean fromReceipt;

    public InvoiceOptionsDialog(ButtonFactory buttonFactory, Invoice invoice, boolean optionsMode,
            boolean fromReceipt) {
        this.buttonFactory = buttonFactory;
        this.invoice = invoice;
        this.optionsMode = optionsMode;
        this.fromReceipt = fromReceipt;
    }

    public boolean isGastronomic() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean skipDiscounts() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
