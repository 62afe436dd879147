/*
 * Reads and writes rows of table Category for database synchronisation, keyed by CategoryId and
 * dated by LastChange in milliseconds. count and query select rows changed strictly after a given
 * time. export copies one record into a target session, either inserting it or overwriting an
 * older row. export locks the target row first and, when asked, releases the session in every
 * outcome.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.logging.Level;

import unnamed.AppLogger;
import unnamed.ChangeSet;
import unnamed.CheckedDbException;
import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.MissingFieldException;
import unnamed.SqlParam;

/**
 * Product categories (table Category) as the synchronisation of databases reads and writes them;
 * LastChange is the time of a row's last change in milliseconds since 1970.
 */
public final class CategoryRepository {

    private CategoryRepository() {
    }

    /** The number of categories changed after since. */
    public static int count(DbSession session, ChangeSet since) throws DbException {
        // The comparison is strict, so a row changed exactly at since is left out; queryRequired
        // demands the single count row.
        return DbUtil.queryRequired(session, "SELECT COUNT(*) AS N FROM Category WHERE LastChange > :Since",
                sinceParams(since), null, "", false).getInt("N");
    }

    /** The categories changed after since, earliest change first; deleted ones when asked. */
    public static DeviceIterator query(DbSession session, boolean withDeleted, ChangeSet since, AppLogger logger)
            throws DbException {
        logger.log(Level.FINE, "[Category] odczyt zmian po " + since);
        // Deleted rows are left out unless withDeleted is set. Ordering by LastChange lets a
        // caller keep the last time seen as the next since.
        return DbUtil.query(session, "SELECT * FROM Category WHERE LastChange > :Since"
                + (withDeleted ? "" : " AND IsDeleted = 0") + " ORDER BY LastChange", sinceParams(since), null, false);
    }

    /**
     * Writes the category record from the database sourceName into session: a new row, or over
     * the row with the same CategoryId as mode allows. On SQL Server (msSql) the row is read with
     * UPDLOCK, elsewhere FOR UPDATE, so that two writers in transactions do not cross.
     *
     * @throws CheckedDbException when the record lacks a field of the table
     */
    public static void export(DataRecord from, DbSession session, String sourceName, SyncMode mode, boolean msSql,
            AppLogger logger, boolean release) throws DbException, CheckedDbException {
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // The table's four columns are copied by name, and a field missing from the record
            // ends in the CheckedDbException below.
            for (String column : new String[] {"CategoryId", "Name", "IsDeleted", "LastChange"}) {
                params.add(DbUtil.param(column, from.getValue(column)));
            }
            // The lock clause differs by dialect: a table hint after the table name on SQL Server,
            // and FOR UPDATE at the end elsewhere.
            DataRecord row = DbUtil.querySingle(session, "SELECT LastChange FROM Category"
                    + (msSql ? " WITH (UPDLOCK, HOLDLOCK)" : "") + " WHERE CategoryId = :CategoryId"
                    + (msSql ? "" : " FOR UPDATE"), params, null, false);
            String message = "[Category] zapis kategorii " + from.getValue("CategoryId") + " z " + sourceName;
            // No row means an insert. An existing row is overwritten under REPLACE, and otherwise
            // only when the incoming change is newer. For example, stored 1000 with incoming 2000
            // updates the row, while incoming 500 leaves it.
            if (row == null) {
                DbUtil.execute(session, "INSERT INTO Category (CategoryId, Name, IsDeleted, LastChange)"
                        + " VALUES (:CategoryId, :Name, :IsDeleted, :LastChange)", params, message, false);
            } else if (mode == SyncMode.REPLACE || row.getLong("LastChange") < from.getLong("LastChange")) {
                DbUtil.execute(session, "UPDATE Category SET Name = :Name, IsDeleted = :IsDeleted,"
                        + " LastChange = :LastChange WHERE CategoryId = :CategoryId", params, message, false);
            }
            // The message is logged even when the row was left unchanged.
            logger.log(Level.FINE, message);
        } catch (MissingFieldException e) {
            throw new CheckedDbException("[Category] niepełny rekord z " + sourceName + ": " + e.getMessage(), e);
        } finally {
            // The release happens after success and after either exception alike.
            if (release) {
                session.release();
            }
        }
    }

    private static ArrayList<SqlParam> sinceParams(ChangeSet since) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // The ChangeSet becomes milliseconds since 1970 through toDate, matching how LastChange is
        // stored.
        params.add(DbUtil.param("Since", since.toDate().getTime()));
        return params;
    }
}
