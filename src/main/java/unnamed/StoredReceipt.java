/*
 * Wraps one stored receipt: its id, the record read by ReceiptDao, and the session that later
 * queries use. load and findByNumber create instances; findByNumber finds the key by number and
 * then delegates to load, and both turn read failures into DbException. getInvoice runs a fresh
 * link-table query on each call, while the other accessors read the loaded record.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A receipt as it is stored (ReceiptDao.readDocument): its id, its record with the lines, its
 * payments and the invoice issued to it.
 */
public class StoredReceipt {

    private final DocumentId id;
    private final DataRecord record;
    /**
     * Kept for the queries that getInvoice and getLines run later, so it must still be usable when
     * they are called.
     */
    private final DbSession session;

    StoredReceipt(DocumentId id, DataRecord record, DbSession session) {
        this.id = id;
        this.record = record;
        this.session = session;
    }

    /**
     * @throws DbException when the receipt cannot be read
     */
    public static StoredReceipt load(DocumentId id, DbSession session) {
        try {
            return new StoredReceipt(id, ReceiptDao.readDocument(id, session, PosCacheFactory.getInstance(), false, false,
                    null), session);
        } catch (DocumentReadException | RecordException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /** The saved receipt (of type 1) of the number, or null when there is none. */
    static StoredReceipt findByNumber(String number, DbSession session) {
        // Pending rows are ignored, so a null result does not mean that no receipt row carries the
        // number.
        DataRecord found = DbUtil.querySingle(session, "SELECT PosId, ReceiptId FROM Receipt WHERE Type = 1 AND"
                + " IsPending = 0 AND DocNr = :DocNr", List.of(DbUtil.param("DocNr", number)), null, false);
        return found == null ? null : load(PosCacheFactory.getInstance().fromParts(found.getInt("PosId"),
                found.getInt("ReceiptId")), session);
    }

    public DocumentId getId() {
        return id;
    }

    /** The stored document with its lines (DocItems). */
    DataRecord getRecord() {
        return record;
    }

    /** The invoice (type 9 or 31) linked to the receipt, or null when none was issued to it. */
    public InvoiceRef getInvoice() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        int[] key;
        try {
            // key[0] is the PosId and key[1] the ReceiptId, the two columns the link table refers
            // to.
            key = PosCacheFactory.getInstance().split(id);
        } catch (RecordException e) {
            throw new DbException(e.getMessage(), e);
        }
        params.add(DbUtil.param("PosId", key[0]));
        params.add(DbUtil.param("ReceiptId", key[1]));
        // The receipt is on the PosId2/ReceiptId2 side of the link and the invoice on the
        // PosId/ReceiptId side.
        DataRecord invoice = DbUtil.querySingle(session, "SELECT r.PosId, r.ReceiptId, r.DocNr FROM ReceiptToReceipt l"
                + " JOIN Receipt r ON r.PosId = l.PosId AND r.ReceiptId = l.ReceiptId WHERE l.PosId2 = :PosId"
                + " AND l.ReceiptId2 = :ReceiptId AND r.Type IN (9, 31)", params, null, false);
        return invoice == null ? null : new InvoiceRef(PosCacheFactory.getInstance().fromParts(invoice.getInt("PosId"),
                invoice.getInt("ReceiptId")), invoice.getString("DocNr"));
    }

    /** The payments of the receipt (of the active payment forms, by name), as one line of them. */
    public ReceiptLine[] getLines() {
        List<PaymentLine> payments = new ArrayList<>();
        List<DocumentSource.Form> forms = DocumentSource.loadForms(session);
        RecordArray stored = record.getArray("ReceiptPayments");
        for (int i = 0; i < stored.size(); i++) {
            DataRecord payment = (DataRecord) stored.get(i);
            // A payment is matched to the forms by exact name. One that matches no loaded form is
            // dropped, and one that matches several forms is added once per match.
            for (DocumentSource.Form form : forms) {
                if (form.getName().equals(payment.getString("Name"))) {
                    BigDecimal value = payment.getDecimal("Value");
                    payments.add(new PaymentLine(form, Amount.of(value == null ? BigDecimal.ZERO : value)));
                }
            }
        }
        // All payments go into one line, so the array always has exactly one element, even when no
        // payment matched.
        return new ReceiptLine[] {new ReceiptLine(payments.toArray(new PaymentLine[0]))};
    }

    public String getDescription() {
        // Returns an empty string, never null, when Text1 is absent or holds null.
        return record.has("Text1") && record.getString("Text1") != null ? record.getString("Text1") : "";
    }

    /** The number the receipt was saved under. */
    public String getNumber() {
        return record.getString("DocNumber");
    }
}
