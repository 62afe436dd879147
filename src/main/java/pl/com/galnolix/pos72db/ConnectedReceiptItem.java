/*
 * Reads the items of a receipt in ReceiptItemId order, which gives each item the position that
 * CONNECTED_ITEM references use. findByDocument finds the receipt through its POS and external id
 * and returns an open cursor, leaving it to the caller to close. findByReceipt goes by POS and
 * receipt number, copies every row into an unchangeable item and closes its cursor itself. Both
 * pass the release flag to the query, so the session is let go when the cursor is closed.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.SqlParam;

/**
 * An item of a document another document is connected to, in item order: the position of an item
 * in that order is what the CONNECTED_ITEM text of an item refers to.
 */
public class ConnectedReceiptItem {

    /**
     * The four key and product values are read once from the row and never change.
     */
    private final Integer posId;
    private final Integer receiptId;
    private final Integer receiptItemId;
    private final Integer productId;

    /**
     * Takes the columns by the names that findByReceipt selects, so the SELECT list and these
     * names must change together.
     */
    private ConnectedReceiptItem(DataRecord row) {
        posId = row.getInt("PosId");
        receiptId = row.getInt("ReceiptId");
        receiptItemId = row.getInt("ReceiptItemId");
        productId = row.getInt("ProductId");
    }

    /**
     * The items of the document of POS posId with that external id, in item order: rows of
     * receiptItemExternalId (the item's external id, "" when it has none) and ProductId. The
     * cursor must be closed; it releases the session then when asked.
     */
    public static DeviceIterator findByDocument(DbSession session, int posId, String externalId, boolean release) {
        // Both bound values are used by the WHERE clause; the join ties each item to its Receipt
        // row by PosId and ReceiptId.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posId));
        params.add(DbUtil.param("ExternalId", externalId));
        // COALESCE turns a NULL item external id into "", so callers can compare strings without a
        // null check, and ordering by ReceiptItemId fixes the positions.
        return DbUtil.query(session, "SELECT COALESCE(ReceiptItem.ExternalId, '') AS receiptItemExternalId,"
                + " ReceiptItem.ProductId FROM ReceiptItem JOIN Receipt ON (Receipt.PosId = ReceiptItem.PosId"
                + " AND Receipt.ReceiptId = ReceiptItem.ReceiptId) WHERE Receipt.PosId = :PosId"
                + " AND Receipt.ExternalId = :ExternalId ORDER BY ReceiptItem.ReceiptItemId", params, null, release);
    }

    /**
     * The items of the document, in item order; without includeInactive only the active ones
     * (State 0). Releases the session at the end when asked.
     */
    public static List<ConnectedReceiptItem> findByReceipt(DbSession session, int posId, int receiptId,
            boolean includeInactive, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("PosId", posId));
        params.add(DbUtil.param("ReceiptId", receiptId));
        // State = 0 is added to the SQL only without includeInactive, so the list positions of
        // later items shift when inactive items are left out.
        DeviceIterator cursor = DbUtil.query(session, "SELECT PosId, ReceiptId, ReceiptItemId, ProductId"
                + " FROM ReceiptItem WHERE PosId = :PosId AND ReceiptId = :ReceiptId" + (includeInactive ? "" : " AND State = 0")
                + " ORDER BY ReceiptItemId", params, null, release);
        ArrayList<ConnectedReceiptItem> items = new ArrayList<>();
        // The loop is wrapped so the cursor is closed even when building an item fails; with
        // release true, that close is also where the session is let go.
        try {
            while (cursor.hasNext()) {
                items.add(new ConnectedReceiptItem(cursor.next()));
            }
        } finally {
            cursor.close();
        }
        // An empty list, never null, when the receipt has no matching items.
        return items;
    }

    public Integer getPosId() {
        return posId;
    }

    public Integer getReceiptId() {
        return receiptId;
    }

    public Integer getReceiptItemId() {
        return receiptItemId;
    }

    public Integer getProductId() {
        return productId;
    }
}
