/*
 * Wraps a mutable copy of a stored document's record and reads its id, number, customer and date
 * through fixed column names. The record may be changed only through setDocNumber. toRequest hands
 * out a further copy, so changes made to a request never reach this object.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * A stored document as another one refers to it: a correction (of a receipt or of an invoice), or
 * the base receipt of an invoice. It holds the document's record (DocId, DocNumber, CustomerId).
 */
public class OrderDocument {

    private final MutableDataRecord record;

    OrderDocument(DataRecord record) {
        // Copied, so changes to the caller's record and this object's record stay apart.
        this.record = ColumnMapFactory.toMutable(record);
    }

    DataRecord getRecord() {
        return record;
    }

    /** The customer key as stored; CustomerUtil.toCustomerId makes an id of it. */
    public BigDecimal getCustomerKey() {
        // An absent CustomerId column and a null value both give null.
        Object customer = record.has("CustomerId") ? record.getValue("CustomerId") : null;
        // Goes through toString, so any numeric type works: an integer 42 gives BigDecimal 42. A
        // value whose text is not a number throws NumberFormatException.
        return customer == null ? null : new BigDecimal(customer.toString());
    }

    public String getNumber() {
        return record.getString("DocNumber");
    }

    public DocumentId getId() {
        return record.getId("DocId");
    }

    /** What the document service registers the correction with: a copy of its record. */
    public DataRecord toRequest() {
        // A fresh copy on each call, taken after any setDocNumber, so the request carries the new
        // number.
        return ColumnMapFactory.toMutable(record);
    }

    /** The number the correction was registered with. */
    public void setDocNumber(String number) {
        // Overwrites DocNumber in the held record, so a later getNumber and toRequest return it.
        record.put("DocNumber", number);
    }

    /** The day of the correction (Date). */
    public ChangeSet getDate() {
        return ChangeSetFactory.fromDate(record.getDate("Date"));
    }
}
