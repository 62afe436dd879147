/*
 * Reads receipts and their ids from the POS database, always through the one session given at
 * construction. Every query goes through DbUtil with named parameters, and each row iterator is
 * closed in a finally block. Receipt ids become DocumentIds by joining PosId and ReceiptId through
 * the shared PosCache, and become ints again through toInt. addListener does more than read once:
 * it starts a Swing timer that keeps re-reading the OperatorOrder table into a queue, and nothing
 * here stops that timer.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The stored receipts: their ids, the receipts and the queue listeners.
 */
public class ReceiptStore {

    /**
     * The session every query of this store runs on; it is set once and never replaced.
     */
    private final DbSession session;

    public ReceiptStore(DbSession session) {
        this.session = session;
    }

    /**
     * The receipts open at the station (parked, to be taken over): each its id (DocId), the
     * transaction it belongs to (ExternalId), its time, total and operator.
     */
    public List<DataRecord> getOpenReceipts(int posNumber) {
        // The station number is the only parameter; only pending receipts (IsPending = 1) of that
        // station match, lowest ReceiptId first.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posNumber));
        List<DataRecord> open = new ArrayList<>();
        DeviceIterator rows = DbUtil.query(session, "SELECT r.PosId, r.ReceiptId, r.ExternalId, r.Creation, r.TotalBrutto,"
                + " r.PendingOwner FROM Receipt r WHERE r.PosId = :PosId AND r.IsPending = 1 ORDER BY r.ReceiptId",
                params, null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                // The row is copied into a new mutable record before DocId is added, so the record
                // the iterator returned is not written to.
                MutableDataRecord receipt = Records.toMutable(row);
                // DocId joins the two parts; for example, station 3 and receipt 120 give
                // fromParts(3, 120), the kind of id loadReceipt takes.
                receipt.put("DocId", PosCacheFactory.getInstance().fromParts(row.getInt("PosId"), row.getInt("ReceiptId")));
                open.add(receipt);
            }
        } finally {
            // Closed in finally, so the cursor is released even when building a record throws;
            // with no pending receipts the list is empty.
            rows.close();
        }
        return open;
    }

    /**
     * The stored receipt of the id, with its number and lines.
     *
     * @throws DbException when there is none, or a product of it is gone
     */
    public Receipt getReceipt(int receiptId, boolean withLines) {
        // The station is looked up first because the stored document is loaded by the DocumentId
        // built from the station and the receipt number.
        DataRecord row = DbUtil.querySingle(session, "SELECT PosId FROM Receipt WHERE ReceiptId = :ReceiptId",
                List.of(DbUtil.param("ReceiptId", receiptId)), null, false);
        if (row == null) {
            throw new DbException("Nie ma paragonu " + receiptId);
        }
        try {
            return Receipt.fromStored(StoredReceipt.load(PosCacheFactory.getInstance().fromParts(row.getInt("PosId"),
                    receiptId), session), session);
        } catch (SafeDocumentException e) {
            // The checked document failure is rethrown as DbException, with its message and cause
            // kept.
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * The parked receipt, with its lines, to go on with: it is deleted from the store when it is
     * closed, parked again or cancelled.
     *
     * @throws DocumentReadException when it cannot be read, or a product of it is gone
     */
    public Receipt loadReceipt(DocumentId receiptId, boolean withLines) throws DocumentReadException {
        try {
            DataRecord stored = ReceiptDao.readDocument(receiptId, session, PosCacheFactory.getInstance(), false, false,
                    null);
            // The receipt is rebuilt from the pending record, with events bound to the main frame
            // and the same session for any later reads.
            return Receipt.fromPending(receiptId, stored, new ReceiptEvents(AppConfig.getMainFrame()), session);
        } catch (DbException | RecordException | SafeDocumentException e) {
            // All three read failures reach the caller as a single checked DocumentReadException
            // that carries the original message and cause.
            throw new DocumentReadException(e.getMessage(), e);
        }
    }

    /** The ids of the receipts of the cash clearing (the shift), the parked ones too when all. */
    public int[] getReceiptIds(DocumentId clearingId, boolean all) {
        // Type = 1 is the code of ReceiptType.RECEIPT, so other documents of the shift are left
        // out; when all is false, the IsPending = 0 condition is appended before the ORDER BY.
        DeviceIterator rows = DbUtil.query(session, "SELECT ReceiptId FROM Receipt WHERE Type = 1 AND ShiftId = :ShiftId"
                + (all ? "" : " AND IsPending = 0") + " ORDER BY ReceiptId", List.of(DbUtil.param("ShiftId",
                PosCacheFactory.getInstance().toInt(clearingId))), null, false);
        List<Integer> ids = new ArrayList<>();
        try {
            while (rows.hasNext()) {
                ids.add(rows.next().getInt("ReceiptId"));
            }
        } finally {
            rows.close();
        }
        // Unboxed into a plain int array in ascending ReceiptId order; a shift with no receipts
        // gives a zero-length array.
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The stored document of the number, or null when there is none. */
    public DocumentId findDocumentId(String documentNumber) {
        // Only finished receipts (IsPending = 0) are searched, so the number of a parked receipt
        // gives null.
        DataRecord row = DbUtil.querySingle(session, "SELECT PosId, ReceiptId FROM Receipt WHERE DocNr = :DocNr AND"
                + " IsPending = 0", List.of(DbUtil.param("DocNr", documentNumber)), null, false);
        return row == null ? null : PosCacheFactory.getInstance().fromParts(row.getInt("PosId"), row.getInt("ReceiptId"));
    }

    /**
     * Keeps the operators' orders (OperatorOrder) in an order queue that tells the listener about
     * them, read again every [Orders] RefreshSec seconds (default 10).
     */
    public void addListener(ReceiptQueueListener listener) {
        // Each listener gets its own queue, handed to it before the timer starts, so the listener
        // already holds the queue at the first load.
        OrderQueue queue = new OrderQueue(listener);
        listener.setQueue(queue);
        // A one-element array, because the lambda may capture only effectively final locals yet
        // has to change this flag.
        boolean[] loading = {false};
        // The period is RefreshSec times 1000 ms, so the default of 10 gives 10000 ms; a Swing
        // timer runs its action on the event dispatch thread.
        javax.swing.Timer timer = new javax.swing.Timer(MainApplication.getParams().getInt("Orders", "RefreshSec", 10) * 1000,
                e -> {
                    if (!loading[0]) {
                        loading[0] = true;
                        try {
                            // Each pass reads the whole OperatorOrder table in OrderId order and
                            // hands the open iterator to the queue.
                            queue.load(DbUtil.query(session, "SELECT OrderId, Number, Operator, Owner, Flagged, DocumentId,"
                                    + " Status FROM OperatorOrder ORDER BY OrderId", DbUtil.newParams(), null, false));
                        } finally {
                            // Cleared in finally, so a load that throws does not block later
                            // passes.
                            loading[0] = false;
                        }
                    }
                });
        // With no initial delay, the first load runs as soon as the timer starts instead of one
        // period later.
        timer.setInitialDelay(0);
        timer.start();
    }
}
