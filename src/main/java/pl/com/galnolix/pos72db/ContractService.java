/*
 * Loads one contract row and attaches its ContractProduct rows to it as a Products array of
 * records. Both queries use the same ContractId parameter list and run on one session, which is
 * released only in the finally block once both are done.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.ArrayValue;
import unnamed.ColumnType;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.MutableDataRecord;
import unnamed.PosCache;
import unnamed.Records;
import unnamed.SqlParam;

/**
 * Reads contracts (Contract) with the products they fix prices for (ContractProduct).
 */
public final class ContractService {

    private ContractService() {
    }

    /**
     * The contract's row with Products: its ContractProduct rows (ProductId, Price, PercentDiscount
     * as a fraction), in product order. Releases the session at the end when asked.
     *
     * @throws unnamed.DbException when there is no such contract
     */
    public static DataRecord getContract(DbSession session, PosCache cache, DocumentId contractId,
            boolean release) {
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            // The contract id is turned into its database integer through the cache before it is
            // bound.
            params.add(DbUtil.param("ContractId", cache.toInt(contractId)));
            // Made mutable so that Products can be added; release is false because the product
            // query still needs the session.
            MutableDataRecord contract = Records.toMutable(DbUtil.queryRequired(session,
                    "SELECT * FROM Contract WHERE ContractId = :ContractId", params, null, "Brak umowy " + contractId,
                    false));
            ArrayValue products = new ArrayValue(ColumnType.STRUCT);
            // Reuses params, which holds only ContractId; ordering by ProductId keeps the array in
            // the same order on every call.
            DeviceIterator cursor = DbUtil.query(session, "SELECT ProductId, Price, PercentDiscount"
                    + " FROM ContractProduct WHERE ContractId = :ContractId ORDER BY ProductId", params, null, false);
            try {
                while (cursor.hasNext()) {
                    products.add(cursor.next());
                }
            } finally {
                // Closed in finally, so a failing row does not leave the cursor open when the
                // session is released.
                cursor.close();
            }
            // A contract without products still gets an empty Products array.
            contract.put("Products", products);
            return contract;
        } finally {
            if (release) {
                session.release();
            }
        }
    }
}
