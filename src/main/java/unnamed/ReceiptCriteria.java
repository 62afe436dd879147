/*
 * Collects optional filters for reading documents. Every field starts null, meaning that filter is
 * unset, and each setter fills one field without touching the others. Only getDocumentClass
 * combines fields, letting a non-empty number hide the class.
 */
package unnamed;

/**
 * What a document list reads: the document type and, when set, the day, the document number or
 * the document class (the documents' ExtType). A number set replaces the class.
 */
public class ReceiptCriteria {

    /**
     * Fields are boxed so that null can mean unset. Because the setters take int, a type, day or
     * class can't be cleared back to null once set.
     */
    private Integer documentType = null;
    private Integer date = null;
    private String number = null;
    private Integer documentClass = null;
    private ChangeSet dateFrom = null;
    private ChangeSet dateTo = null;
    private DocumentId customerId = null;

    public void setDocumentType(int type) {
        this.documentType = type;
    }

    /** The type set, or null for the types the list's filter chooses. */
    public Integer getDocumentType() {
        return documentType;
    }

    /** The day of the documents, as the date key of the documents (yyyyMMdd). */
    public void setDate(int date) {
        this.date = date;
    }

    public Integer getDate() {
        return date;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setDocumentClass(int documentClass) {
        this.documentClass = documentClass;
    }

    /** The class asked for, or null when none is or a number replaces it. */
    public Integer getDocumentClass() {
        // Example: number "A1" with class 3 gives null. A null or empty number with class 3 gives
        // 3. The stored class is kept either way.
        return number != null && !number.isEmpty() ? null : documentClass;
    }

    /** The documents issued from the first day to the last (both whole days), in place of one day. */
    public void setPeriod(ChangeSet dateFrom, ChangeSet dateTo) {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public ChangeSet getDateFrom() {
        return dateFrom;
    }

    public ChangeSet getDateTo() {
        return dateTo;
    }

    /** The documents of the customer only (an empty id: of every customer). */
    public void setCustomerId(DocumentId customerId) {
        this.customerId = customerId;
    }

    public DocumentId getCustomerId() {
        return customerId;
    }
}
