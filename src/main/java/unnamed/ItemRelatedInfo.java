/*
 * Immutable link to a related receipt item, convertible to the semicolon text that
 * ItemRelatedInfoParser reads back.
 */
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

    /**
     * The text item index type 16 keeps, "PosId;ReceiptId;ReceiptItemId", as
     * ItemRelatedInfoParser reads it.
     *
     * @throws MissingFieldException when the document id has no pos and receipt part
     */
    public String toRecord() {
        int[] parts;
        try {
            // The document id must split into exactly two numbers, pos then receipt; a split
            // failure or any other count throws.
            parts = PosCacheFactory.getInstance().split(documentId);
        } catch (RecordException e) {
            throw new MissingFieldException("Brak dokumentu powiązanej pozycji", e);
        }
        if (parts.length != 2) {
            throw new MissingFieldException("Niepoprawny dokument powiązanej pozycji: " + documentId, null);
        }
        // For example, parts 3 and 120 with item 5 give "3;120;5".
        return parts[0] + ";" + parts[1] + ";" + receiptItemId;
    }
}
