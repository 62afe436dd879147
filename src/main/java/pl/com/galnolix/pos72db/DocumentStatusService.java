/*
 * Appends a row to the DocStatusChange history for one document, stamped with the current time;
 * earlier rows for the document are left in place.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.ChangeSetFactory;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DocumentId;
import unnamed.PosCache;
import unnamed.RecordException;
import unnamed.SqlParam;

/**
 * The history of document states (DocStatusChange).
 */
public final class DocumentStatusService {

    private DocumentStatusService() {
    }

    /**
     * Records that the document took the status now. Releases the session at the end when asked.
     *
     * @param message put before the database's text when the statement fails
     */
    public static void setStatus(DocumentId documentId, int status, DbSession session, PosCache cache, String message,
            boolean release) throws RecordException {
        // The cache splits the document id into parts; only the first two, the pos and receipt
        // numbers, are written.
        int[] parts = cache.split(documentId);
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", parts[0]));
        params.add(DbUtil.param("ReceiptId", parts[1]));
        params.add(DbUtil.param("Status", status));
        // ChangeDate is taken at call time, so two calls for one document give two rows ordered by
        // when they ran.
        params.add(DbUtil.param("ChangeDate", ChangeSetFactory.now()));
        DbUtil.execute(session, "INSERT INTO DocStatusChange (PosId, ReceiptId, Status, ChangeDate)"
                + " VALUES (:PosId, :ReceiptId, :Status, :ChangeDate)", params, message, release);
    }
}
