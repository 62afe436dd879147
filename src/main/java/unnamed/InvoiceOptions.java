package unnamed;

/**
 * The invoice options: the default invoice document.
 */
public final class InvoiceOptions {

    private InvoiceOptions() {
    }

    public static InvoiceOptions getInstance() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DocumentId getDefaults() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
