/*
 * One enum constant per document kind, each tied to the ReceiptType that getReceiptType returns.
 */
package unnamed;

/**
 * Kinds of document whose comments the description registry knows: the VAT invoice's are those of
 * ReceiptType.INVOICE_VAT.
 */
public enum DocumentType {
    FakturaVat(ReceiptType.INVOICE_VAT);

    private final ReceiptType type;

    DocumentType(ReceiptType type) {
        this.type = type;
    }

    public ReceiptType getReceiptType() {
        return type;
    }
}
