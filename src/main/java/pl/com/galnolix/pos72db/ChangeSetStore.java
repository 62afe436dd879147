/*
 * Keeps, for each entity, a millisecond timestamp in SyncMarker that records how far its changes
 * have been taken in, and reads the newest LastChange of the entity's own table to compare against
 * it. load and loadRemote both hand a missing value to toMarker, so the caller decides whether
 * absence means null or the start of 1970. save reads the current marker through load on the same
 * session before it chooses between INSERT and UPDATE, and it releases the session only at the
 * end, when asked.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.SqlParam;

/**
 * Sync markers of entities: up to which change (LastChange, milliseconds since 1970) a database
 * has taken in the rows of an entity (table SyncMarker), and how far the rows it holds go.
 */
public final class ChangeSetStore {

    private ChangeSetStore() {
    }

    /**
     * The marker the database keeps for the entity; when it has none, the start of 1970 if
     * orEpoch, else null.
     */
    public static ChangeSet load(DbSession session, String entityName, boolean orEpoch) throws DbException {
        // The query always runs with release false, which lets save call this method and then keep
        // writing on the same session.
        DataRecord row = DbUtil.querySingle(session, "SELECT LastSync FROM SyncMarker WHERE EntityName = :EntityName",
                params(entityName), null, false);
        // A missing row becomes null here, so toMarker applies the orEpoch choice.
        return toMarker(row == null ? null : row.getLong("LastSync"), orEpoch);
    }

    /**
     * The latest change among the entity's rows (table entityName, column LastChange) in the
     * database; when it has no rows, the start of 1970 if orEpoch, else null.
     */
    public static ChangeSet loadRemote(DbSession session, String entityName, boolean orEpoch) throws DbException {
        // The entity name is pasted into the SQL text rather than bound as a parameter, so only
        // plain identifiers pass: "Product" or "_tmp1" are accepted, while "Product x" or "1abc"
        // throw before any query is sent.
        if (!entityName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new DbException("Niepoprawna nazwa tabeli: " + entityName);
        }
        // An aggregate without GROUP BY yields one row even for an empty table, with MAX giving
        // NULL, so the no-rows case reaches toMarker through the column value rather than through
        // a null row.
        DataRecord row = DbUtil.querySingle(session, "SELECT MAX(LastChange) AS LastChange FROM " + entityName,
                DbUtil.newParams(), null, false);
        return toMarker(row == null ? null : row.getLong("LastChange"), orEpoch);
    }

    /**
     * Stores the marker of the entity; with forwardOnly a stored marker is replaced only by a
     * later one.
     */
    public static void save(DbSession session, String entityName, ChangeSet marker, boolean forwardOnly,
            boolean release) throws DbException {
        try {
            // One parameter list serves both the INSERT and the UPDATE, since each names only
            // EntityName and LastSync.
            ArrayList<SqlParam> params = params(entityName);
            params.add(DbUtil.param("LastSync", marker.toDate().getTime()));
            // Loaded without the epoch fallback, so null here means the entity has no row yet and
            // must be inserted rather than updated.
            ChangeSet stored = load(session, entityName, false);
            if (stored == null) {
                DbUtil.execute(session, "INSERT INTO SyncMarker (EntityName, LastSync) VALUES (:EntityName, :LastSync)",
                        params, "", false);
            } else if (!forwardOnly || stored.compareTo(marker) < 0) {
                // Reached when forwardOnly is off or the stored marker is strictly earlier; with
                // forwardOnly, a stored 1000 ms and a marker of 2000 ms update the row, while a
                // marker of 500 or an equal 1000 leave it as it is.
                DbUtil.execute(session, "UPDATE SyncMarker SET LastSync = :LastSync WHERE EntityName = :EntityName",
                        params, "", false);
            }
        } finally {
            // Runs even when a statement fails, so a caller passing release true never releases
            // the session itself.
            if (release) {
                session.release();
            }
        }
    }

    /**
     * Starts every parameter list of this class with EntityName; callers add their entries after
     * it.
     */
    private static ArrayList<SqlParam> params(String entityName) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("EntityName", entityName));
        return params;
    }

    /**
     * 0 ms is the start of 1970, the value callers get with orEpoch when nothing is stored.
     */
    private static ChangeSet toMarker(Long millis, boolean orEpoch) {
        if (millis == null) {
            return orEpoch ? ChangeSetFactory.of(0L) : null;
        }
        return ChangeSetFactory.of(millis);
    }
}
