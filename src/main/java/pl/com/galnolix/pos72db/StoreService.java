/*
 * Reads the head-office number of one store with querySingle and maps both a missing row and a
 * null Number to 0, so callers cannot tell an unknown store from one without a number.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DocumentId;
import unnamed.PosCache;
import unnamed.SqlParam;

/**
 * Reads stores (warehouses, Store).
 */
public final class StoreService {

    private StoreService() {
    }

    /**
     * The number the store is known by in the head office, 0 when the store has none or is
     * unknown. Releases the session at the end when asked.
     */
    public static int getStoreNumber(DbSession session, DocumentId storeId, PosCache cache, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("StoreId", cache.toInt(storeId)));
        DataRecord row = DbUtil.querySingle(session, "SELECT Number FROM Store WHERE StoreId = :StoreId", params, null,
                release);
        // For example, Number 12 gives 12, while no row or a null Number gives 0.
        return row == null || row.getInt("Number") == null ? 0 : row.getInt("Number").intValue();
    }
}
