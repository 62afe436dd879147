/*
 * Serialises document numbering per point of sale by running an UPDATE on the POS's Pos row, which
 * takes a row lock held until the surrounding transaction ends. The caller must begin the
 * transaction before calling and number its documents after it.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DocumentId;
import unnamed.PosCache;
import unnamed.SqlParam;

/**
 * Serialises the numbering of documents of one POS.
 */
public final class PosCounterLock {

    private PosCounterLock() {
    }

    /**
     * Locks the POS's row of Pos for the open transaction, so another session numbering documents
     * of the same POS waits until this one commits or rolls back. Outside a transaction the lock
     * ends with the statement. Releases the session at the end when asked.
     */
    public static void lock(DbSession session, DocumentId posId, PosCache cache, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", cache.toInt(posId)));
        // Setting PosId to itself changes no data, but the database still locks the matched row; a
        // PosId with no row matches nothing and locks nothing.
        DbUtil.execute(session, "UPDATE Pos SET PosId = PosId WHERE PosId = :PosId", params, "", release);
    }
}
