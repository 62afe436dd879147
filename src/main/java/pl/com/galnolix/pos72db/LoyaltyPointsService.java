/*
 * Reads the loyalty points recorded for one document and returns them wrapped in a record under
 * one key, with one entry per card.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.ArrayValue;
import unnamed.ColumnType;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.MutableDataRecord;
import unnamed.SqlParam;

/**
 * Loyalty points granted with documents (ReceiptLoyaltyPoints).
 */
public final class LoyaltyPointsService {

    private LoyaltyPointsService() {
    }

    /**
     * The points of the document: LoyaltyPointsTable, rows of CardNumber and Points. Releases the
     * session at the end when asked.
     */
    public static DataRecord getForReceipt(int posId, int receiptId, DbSession session, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posId));
        params.add(DbUtil.param("ReceiptId", receiptId));
        // Rows are ordered by CardNumber, so cards come in a fixed order; a document without
        // points gives an empty table, not null.
        DeviceIterator cursor = DbUtil.query(session, "SELECT CardNumber, Points FROM ReceiptLoyaltyPoints"
                + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId ORDER BY CardNumber", params, null, release);
        ArrayValue points = new ArrayValue(ColumnType.STRUCT);
        try {
            while (cursor.hasNext()) {
                points.add(cursor.next());
            }
        } finally {
            // Closed in finally so the cursor is freed even when reading a row fails.
            cursor.close();
        }
        // Wrapping the array in a record lets callers read it by the LoyaltyPointsTable name.
        MutableDataRecord result = new MutableDataRecord();
        result.put("LoyaltyPointsTable", points);
        return result;
    }
}
