/*
 * Builds parameterised SQL on the PozDok table, binding the document id as :dDokId and, for an
 * insert, each value under its own column name. Each method passes closeSession on. The reading
 * methods hand it to DbUtil, while the insert releases the session itself in its finally block.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * The PozDok statements DocumentLine uses to read the lines of a document and to add one.
 */
final class DocumentLineQueries {

    private DocumentLineQueries() {
    }

    /** Every line of the document, in no set order. */
    static DeviceIterator selectByDocument(int documentId, DbSession session, boolean closeSession)
            throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("dDokId", documentId));
        return DbUtil.query(session, "select * from PozDok where DokId = :dDokId", params, (RowMapper) null,
                closeSession);
    }

    /** The highest Kolejnosc among the document's lines; 0 when it has none. */
    static int getMaxOrder(int documentId, DbSession session, boolean closeSession) throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("dDokId", documentId));
        DataRecord max = DbUtil.queryRequired(session,
                "select max(Kolejnosc) as MaxKolejnosc from PozDok where DokId = :dDokId", params, (RowMapper) null,
                "", closeSession);
        Integer order = max.getInteger("MaxKolejnosc");
        // The max over a document with no lines is SQL NULL, read here as null and turned into 0.
        return order == null ? 0 : order.intValue();
    }

    /**
     * Inserts the record as a PozDok row: every column of the table that the record holds a value
     * for (the others take their defaults). A failure is logged, then thrown.
     */
    static void insertRecord(DataRecord record, DbSession session, String message, boolean closeSession,
            AppLogger logger) throws DbException {
        try {
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            ArrayList<SqlParam> params = DbUtil.newParams();
            // Column names come from the table itself, so only real columns reach the statement
            // text, while their values travel as bound parameters.
            for (String column : DbUtil.getTableColumns(session, "PozDok", false)) {
                // A key missing from the record and a key holding null are both left out, so that
                // column takes its default.
                if (record.has(column) && record.getValue(column) != null) {
                    columns.append(columns.length() > 0 ? "," : "").append(column);
                    // A record with DokId and Kolejnosc, for example, gives "insert into PozDok
                    // (DokId,Kolejnosc) values (:DokId,:Kolejnosc)", in the table's column order.
                    values.append(values.length() > 0 ? "," : "").append(':').append(column);
                    params.add(DbUtil.param(column, record.getValue(column)));
                }
            }
            // The false keeps the session open here; the finally block releases it when
            // closeSession asks for it.
            DbUtil.execute(session, "insert into PozDok (" + columns + ") values (" + values + ")", params, message,
                    false);
        } catch (DbException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // Rethrown after logging, so callers still see the failure.
            throw e;
        } finally {
            if (closeSession) {
                // Runs on success and failure alike, so a session that is to be closed is always
                // released.
                session.release();
            }
        }
    }
}
