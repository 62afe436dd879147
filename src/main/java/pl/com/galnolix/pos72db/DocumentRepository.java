/*
 * Wraps DocumentService.createDocument with the steps a POS save needs around it: an optional
 * transaction, setting the operator on the new Receipt row and recording the first status. prepare
 * strips the customer fields from anonymous documents before they are saved. save runs
 * createDocument without a transaction or release of its own, so every write of one save commits
 * or rolls back together, and the session is released once, in the finally block.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DbConnectionException;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbStateException;
import unnamed.DbUtil;
import unnamed.DocumentId;
import unnamed.MutableDataRecord;
import unnamed.PosCache;
import unnamed.PosCacheFactory;
import unnamed.RecordException;
import unnamed.Records;
import unnamed.SqlParam;

/**
 * Saves documents made at the point of sale for a user, such as the formula documents of a
 * receipt.
 */
public final class DocumentRepository {

    /** The fields that name the customer of a document. */
    private static final String[] CUSTOMER_FIELDS = {"CustomerId", "TaxPayerId", "CustomerPrintData",
        "TaxPayerPrintData"};

    private DocumentRepository() {
    }

    /** A copy of document to save; for an anonymous document without its customer. */
    public static DataRecord prepare(DataRecord document, boolean anonymous) {
        MutableDataRecord prepared = Records.toMutable(document);
        // Without anonymous, the prepared record carries every field of document, the customer
        // fields included.
        if (anonymous) {
            for (String field : CUSTOMER_FIELDS) {
                prepared.remove(field);
            }
        }
        return prepared;
    }

    /**
     * Saves document as DocumentService.createDocument does (a new document of the category on POS
     * posId, without a parent), with operatorId as its operator when given; with collectHistory
     * its creation is also recorded in the history of its states (status 0). Releases the session
     * at the end when asked.
     *
     * @param inTransaction run in a transaction of its own (committed here)
     * @return DocId, DocNumber and DocItems: each item with its ReceiptItemId
     */
    public static DataRecord save(DataRecord document, DocumentCategory category, DbSession session, String message,
            DocumentId posId, DocumentId operatorId, boolean inTransaction, boolean release, boolean collectHistory)
            throws DbException {
        // transaction records whether this call opened a transaction, and done whether every step
        // succeeded; the finally block rolls back only when the first is set and the second is
        // not.
        boolean transaction = false;
        boolean done = false;
        try {
            if (inTransaction) {
                session.beginTransaction();
                transaction = true;
            }
            // parentId null, inTransaction false and release false keep the transaction and the
            // session under this method's control.
            DataRecord saved = DocumentService.createDocument(document, category, session, message, posId, null,
                    false, false, false);
            PosCache cache = PosCacheFactory.getInstance();
            DocumentId documentId = saved.getId("DocId");
            // A null or empty operator leaves OperatorId as createDocument inserted it, and its
            // INSERT does not set that column.
            if (operatorId != null && !operatorId.isEmpty()) {
                // split gives the POS number at index 0 and the receipt number at index 1 of the
                // new document's id.
                int[] parts = cache.split(documentId);
                ArrayList<SqlParam> params = DbUtil.newParams();
                params.add(DbUtil.param("OperatorId", cache.toInt(operatorId)));
                params.add(DbUtil.param("PosId", parts[0]));
                params.add(DbUtil.param("ReceiptId", parts[1]));
                DbUtil.execute(session, "UPDATE Receipt SET OperatorId = :OperatorId"
                        + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId", params, message, false);
            }
            if (collectHistory) {
                // Status 0 records the creation, with release false so that the commit below still
                // has the session.
                DocumentStatusService.setStatus(documentId, 0, session, cache, message, false);
            }
            // The commit comes only after the operator update and the history, so both are undone
            // with the document if either fails.
            if (transaction) {
                session.commit();
            }
            // Set after the commit, so any exception before it leaves done false and triggers the
            // rollback.
            done = true;
            return saved;
        } catch (RecordException | DbConnectionException | DbStateException | SQLException e) {
            // The checked failures of every step become a DbException that keeps the cause.
            throw new DbException(e.getMessage(), e);
        } finally {
            // A failed rollback is swallowed, so it does not hide the exception already on its way
            // out.
            if (transaction && !done) {
                try {
                    session.rollback();
                } catch (DbStateException | SQLException e) {
                    // the session is left as it is; release rolls back too
                }
            }
            // Runs after the rollback, so the session is released in a settled state.
            if (release) {
                session.release();
            }
        }
    }
}
