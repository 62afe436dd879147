package unnamed;

/** What a TenderCallback is asked about: a payment of the form on a document of the type. */
public class OperationContext {

    private final ReceiptType2 type;
    private final String form;

    public OperationContext(ReceiptType2 type, String form) {
        this.type = type;
        this.form = form;
    }

    @Override
    public String toString() {
        return type + " " + form;
    }
}
