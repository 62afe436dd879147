/*
 * Looks up one Pos row by id through DbUtil.queryRequired and copies all its columns into a
 * PosRecord with load.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.SqlParam;

/**
 * Reads points of sale (Pos).
 */
public final class PosService {

    private PosService() {
    }

    /**
     * The POS with that id. Releases the session at the end when asked.
     *
     * @throws unnamed.DbException when there is no such POS
     */
    public static PosRecord find(DbSession session, int posId, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posId));
        // The message names the missing id for the failure the method documents; release is passed
        // on, so this query frees the session when asked.
        DataRecord row = DbUtil.queryRequired(session, "SELECT * FROM Pos WHERE PosId = :PosId", params, null,
                "Brak stanowiska " + posId, release);
        // The row comes from SELECT *, which is the form load takes.
        PosRecord pos = new PosRecord();
        pos.load(row);
        return pos;
    }
}
