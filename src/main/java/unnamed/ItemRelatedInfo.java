package unnamed;

/**
 * The item a document item is related to (item index type 16): its document and item number.
 */
public class ItemRelatedInfo {

    private final DocumentId documentId;
    private final Integer receiptItemId;

    ItemRelatedInfo(DocumentId documentId, Integer receiptItemId) {
        this.documentId = documentId;
        this.receiptItemId = receiptItemId;
    }

    public DocumentId getDocumentId() {
        return documentId;
    }

    public Integer getReceiptItemId() {
        return receiptItemId;
    }
}
