/*
 * Answers whether this POS has a receipt in progress and which receipt numbers apply. It combines
 * an in-memory set of receipts that have lines with queries on table Receipt filtered by this
 * POS's number. Callers report each receipt through opened and closed. isReceiptOpen checks that
 * set first and only then counts the parked rows in the database.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ConfigException;
import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.Receipt;
import unnamed.SqlParam;

/**
 * The receipts of this POS: whether one is open. A receipt is open from its first line until it
 * is closed, parked or cancelled; a parked one (Receipt.IsPending) until it is taken back.
 */
public class ReceiptService {

    private final DbSession session;
    private final int posNumber;
    /**
     * Receipts reported by opened and not yet by closed; membership follows Receipt's equals and
     * hashCode.
     */
    private final Set<Receipt> openReceipts = new HashSet<>();

    public ReceiptService(DbSession session, int posNumber) {
        this.session = session;
        this.posNumber = posNumber;
    }

    /** The receipt got its first line; it is open until it is closed, parked or cancelled. */
    public synchronized void opened(Receipt receipt) {
        openReceipts.add(receipt);
    }

    public synchronized void closed(Receipt receipt) {
        openReceipts.remove(receipt);
    }

    /**
     * Whether a receipt with lines is on the screen or a parked one waits in the database.
     *
     * @throws ConfigException when the receipts cannot be read
     */
    public synchronized boolean isReceiptOpen() throws ConfigException {
        if (!openReceipts.isEmpty()) {
            return true;
        }
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posNumber));
        try {
            DataRecord pending = DbUtil.querySingle(session,
                    "SELECT COUNT(*) AS Pending FROM Receipt WHERE PosId = :PosId AND IsPending = 1", params, null, false);
            // COUNT always yields one row, so the record exists even when the POS has no receipts.
            return pending.getInt("Pending") > 0;
        } catch (DbException e) {
            throw new ConfigException(e.getMessage(), e);
        }
    }

    /**
     * The number of the receipt being entered: the open (pending) receipt's, or, with none open,
     * the number the next receipt of this POS gets.
     */
    public int getReceiptNumber() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posNumber));
        // COALESCE picks the first non-null value: a parked receipt's id, else one past the
        // highest id, else 1 for a POS with no receipts. For example, ids 1 to 5 with none parked
        // give 6.
        DataRecord number = DbUtil.querySingle(session, "SELECT COALESCE(MAX(CASE WHEN IsPending = 1 THEN ReceiptId END),"
                + " MAX(ReceiptId) + 1, 1) AS Number FROM Receipt WHERE PosId = :PosId", params, null, false);
        return number.getInt("Number");
    }

    /** The id (ReceiptId) of the last receipt closed at this POS, or 0 before the first. */
    public int getLastReceiptId() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posNumber));
        // Only rows of Type 1 that are not parked count, and COALESCE turns the empty maximum into
        // 0.
        DataRecord last = DbUtil.querySingle(session, "SELECT COALESCE(MAX(ReceiptId), 0) AS Id FROM Receipt WHERE"
                + " PosId = :PosId AND Type = 1 AND IsPending = 0", params, null, false);
        return last.getInt("Id");
    }
}
