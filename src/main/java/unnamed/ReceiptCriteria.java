package unnamed;

/**
 * What a document list reads: the document type and, when set, the day, the document number or
 * the document class. A number set replaces the class.
 */
public interface ReceiptCriteria {

    void setDocumentType(int type);

    /** The day of the documents, as the date key of the documents. */
    void setDate(int date);

    void setNumber(String number);

    void setDocumentClass(int documentClass);
}
