/*
 * Looks up products for outgoing documents: either their external id from the ExternalKey table or
 * their full Towar row. Both methods convert the product id to an int through the given PosCache.
 * Both release the session in finally when release is set, even when the lookup fails.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DocumentId;
import unnamed.DocumentReadException;
import unnamed.PosCache;
import unnamed.SqlParam;

/**
 * Reads products (table Towar, the head office's id in ExternalKey) for documents sent out. Each
 * method releases the session at the end when asked.
 */
public final class ProductController {

    private ProductController() {
    }

    /** The product's head office id, or "" when it has none or does not exist. */
    public static String getExternalId(DocumentId productId, DbSession session, PosCache cache, boolean release)
            throws DbException {
        try {
            // ExternalKey can hold ids of several tables, so TableName limits the lookup to
            // product keys.
            DataRecord row = DbUtil.querySingle(session, "SELECT ExternalId FROM ExternalKey WHERE TableName = 'Towar'"
                    + " AND LocalId = :ProductId", params(productId, cache), null, false);
            // A missing mapping row and a null ExternalId both end up as "".
            String externalId = row == null ? null : row.getString("ExternalId");
            return externalId == null ? "" : externalId;
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /**
     * The product's row, sent with a document item when the product has no ExternalId.
     *
     * @throws DocumentReadException when there is no such product
     */
    public static DataRecord getProduct(PosCache cache, DocumentId productId, DbSession session, boolean release)
            throws DocumentReadException, DbException {
        try {
            // The product is matched on TowId, using the int the cache gives for productId.
            DataRecord row = DbUtil.querySingle(session, "SELECT * FROM Towar WHERE TowId = :ProductId",
                    params(productId, cache), null, false);
            if (row == null) {
                // Thrown inside the try, so the finally still releases the session.
                throw new DocumentReadException("Brak towaru " + productId, null);
            }
            return row;
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    private static ArrayList<SqlParam> params(DocumentId productId, PosCache cache) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("ProductId", cache.toInt(productId)));
        return params;
    }
}
