/*
 * An immutable pair of a print type and a payment form. Its only output is toString, which joins
 * the two with a space.
 */
package unnamed;

/** What a TenderCallback is asked about: a payment of the form on a document of the type. */
public class OperationContext {

    private final ReceiptPrintType type;
    private final String form;

    public OperationContext(ReceiptPrintType type, String form) {
        this.type = type;
        this.form = form;
    }

    @Override
    public String toString() {
        return type + " " + form;
    }
}
