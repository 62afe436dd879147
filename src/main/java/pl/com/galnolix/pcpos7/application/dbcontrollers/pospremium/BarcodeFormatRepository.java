/*
 * Copies barcode format rows between databases during synchronisation. count and query pick the
 * rows whose LastChange is later than a change marker, which sinceParams turns into milliseconds.
 * export then writes one such record into the target session, either inserting it or overwriting
 * the existing row with the same key. Every database failure leaves as OperationException, and
 * export releases the target session afterwards when release is set.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.util.ArrayList;

import pl.com.galnolix.pos72db.SyncMode;
import unnamed.ChangeSet;
import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.MissingFieldException;
import unnamed.OperationException;
import unnamed.SqlParam;

/**
 * Barcode formats (table BarcodeFormat) as the synchronisation of databases reads and writes
 * them; LastChange is the time of a row's last change in milliseconds since 1970.
 */
final class BarcodeFormatRepository {

    /** The columns copied between databases, the key first. */
    private static final String[] COLUMNS = {"BarcodeFormatId", "Name", "Prefix", "NumberLength",
        "PluGroupIdentifier", "PriceVerifier", "WeighedInterpretation", "WeighedPrecision", "IsReadOnly", "IsDeleted",
        "LastChange"};

    private BarcodeFormatRepository() {
    }

    /** The number of formats changed after since. */
    static int count(DbSession session, ChangeSet since) throws OperationException {
        try {
            // The comparison is strict, so a row changed exactly at the marker's moment is not
            // counted; query uses the same condition, so the count matches the rows it returns.
            return DbUtil.queryRequired(session, "SELECT COUNT(*) AS N FROM BarcodeFormat WHERE LastChange > :Since",
                    sinceParams(since), null, "", false).getInt("N");
        } catch (DbException e) {
            throw new OperationException(e.getMessage(), e);
        }
    }

    /** The formats changed after since, deleted ones too, earliest change first. */
    static DeviceIterator query(DbSession session, ChangeSet since) throws OperationException {
        try {
            // Ordered by LastChange, so the last row read carries the newest change of the batch.
            return DbUtil.query(session, "SELECT * FROM BarcodeFormat WHERE LastChange > :Since ORDER BY LastChange",
                    sinceParams(since), null, false);
        } catch (DbException e) {
            throw new OperationException(e.getMessage(), e);
        }
    }

    /**
     * Writes the format record from the database sourceName into session: a new row, or over the
     * row with the same BarcodeFormatId as mode allows. On SQL Server (msSql) the row is read with
     * UPDLOCK, elsewhere FOR UPDATE, so that two writers in transactions do not cross.
     */
    static void export(DataRecord from, DbSession session, String sourceName, SyncMode mode, boolean msSql,
            boolean release) throws OperationException {
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // Every column is bound once, the key and LastChange included; the same list serves
            // the lookup, the insert and the update.
            for (String column : COLUMNS) {
                params.add(DbUtil.param(column, from.getValue(column)));
            }
            // On SQL Server the lock hint follows the table name; elsewhere FOR UPDATE ends the
            // statement; either way the row stays locked until the surrounding transaction ends.
            DataRecord row = DbUtil.querySingle(session, "SELECT LastChange FROM BarcodeFormat"
                    + (msSql ? " WITH (UPDLOCK, HOLDLOCK)" : "") + " WHERE BarcodeFormatId = :BarcodeFormatId"
                    + (msSql ? "" : " FOR UPDATE"), params, null, false);
            // No row with this BarcodeFormatId exists yet, so all columns are inserted from the
            // source.
            if (row == null) {
                DbUtil.execute(session, "INSERT INTO BarcodeFormat (" + String.join(", ", COLUMNS) + ") VALUES (:"
                        + String.join(", :", COLUMNS) + ")", params, "", false);
            } else if (mode == SyncMode.REPLACE || row.getLong("LastChange") < from.getLong("LastChange")) {
                StringBuilder set = new StringBuilder();
                // Starts at 1 to leave the key out of SET, giving "Name = :Name, Prefix = :Prefix,
                // ..., LastChange = :LastChange".
                for (int i = 1; i < COLUMNS.length; i++) {
                    set.append(i > 1 ? ", " : "").append(COLUMNS[i]).append(" = :").append(COLUMNS[i]);
                }
                DbUtil.execute(session, "UPDATE BarcodeFormat SET " + set + " WHERE BarcodeFormatId = :BarcodeFormatId",
                        params, "", false);
            }
        } catch (DbException | MissingFieldException e) {
            throw new OperationException("[BarcodeFormat] zapis formatu z " + sourceName + ": " + e.getMessage(), e);
        } finally {
            // In finally, so the session is released also when the write fails.
            if (release) {
                session.release();
            }
        }
    }

    private static ArrayList<SqlParam> sinceParams(ChangeSet since) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // The marker is passed as milliseconds since 1970 to match LastChange.
        params.add(DbUtil.param("Since", since.toDate().getTime()));
        return params;
    }
}
