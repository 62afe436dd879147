/*
 * An immutable pair of an invoice's document id and its number, set in the constructor and read
 * back through the two getters.
 */
package unnamed;

/**
 * The invoice issued to a receipt: its document id and its number.
 */
public class InvoiceRef {

    private final DocumentId documentId;
    private final String number;

    public InvoiceRef(DocumentId documentId, String number) {
        this.documentId = documentId;
        this.number = number;
    }

    public DocumentId getDocumentId() {
        return documentId;
    }

    public String getNumber() {
        return number;
    }
}
