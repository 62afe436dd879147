/*
 * Stores and reads per-item texts in ReceiptItemIndex, always at Sequence 0, so each item and type
 * keeps a single text. save and get take DocumentId values that PosCache splits into station and
 * document number, and PosCache also converts the item id to its number. saveByIds writes through
 * ReceiptItemIndexRecord.save with replace, so a second save for the same item and type updates
 * the row instead of inserting another. refresh finds an item by its position among the document's
 * items and stores that position as the item's CONNECTED_ITEM text.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.PosCache;
import unnamed.RecordException;
import unnamed.SqlParam;

/**
 * The texts of document items (ReceiptItemIndex, types in ItemIndexTypes): one text per item and
 * type. Each method releases the session at the end when asked.
 */
public final class ReceiptItemIndexService {

    private ReceiptItemIndexService() {
    }

    /**
     * Stores the text of the given type for item itemId (its ReceiptItemId) of the document,
     * replacing the one stored before.
     */
    public static void save(String value, int type, DocumentId documentId, DocumentId itemId, DbSession session,
            PosCache cache, boolean release) throws RecordException {
        int[] parts = cache.split(documentId);
        // parts[0] is the station and parts[1] the document number, the order every method here
        // uses.
        saveByIds(value, type, parts[0], parts[1], cache.toInt(itemId), session, release);
    }

    /** As save, for the item given by its numbers. */
    public static void saveByIds(String value, int type, int posId, int receiptId, int receiptItemId,
            DbSession session, boolean release) {
        ReceiptItemIndexRecord index = new ReceiptItemIndexRecord();
        index.setPosId(posId);
        index.setReceiptId(receiptId);
        index.setReceiptItemId(receiptItemId);
        index.setType(type);
        // Sequence is always 0, so every save for the same item and type builds the same key
        // (station, document, item, type, 0), and replace finds the earlier row.
        index.setSequence(0);
        index.setValue(value);
        // With replace true, updateRow runs first and insertRow only when no row matched; release
        // is passed on to save.
        index.save(true, session, release);
    }

    /** The text of the given type of item itemId of the document, or null. */
    public static String get(DbSession session, int type, DocumentId documentId, DocumentId itemId, PosCache cache,
            boolean release) throws RecordException {
        try {
            int[] parts = cache.split(documentId);
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosId", parts[0]));
            params.add(DbUtil.param("ReceiptId", parts[1]));
            params.add(DbUtil.param("ReceiptItemId", cache.toInt(itemId)));
            params.add(DbUtil.param("Type", type));
            // querySingle is told not to release; the finally block releases instead, so the
            // session is also freed when the split or the query throws.
            DataRecord row = DbUtil.querySingle(session, "SELECT ItemIndex FROM ReceiptItemIndex WHERE PosId = :PosId"
                    + " AND ReceiptId = :ReceiptId AND ReceiptItemId = :ReceiptItemId AND Type = :Type"
                    + " ORDER BY Sequence", params, null, false);
            return row == null ? null : row.getString("ItemIndex");
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /**
     * Matches the itemIndex-th item (0-based, in item order) of the document with the item at the
     * same position of the document it is connected to: its CONNECTED_ITEM text becomes itemIndex.
     * Nothing happens when the document has fewer items.
     */
    public static void refresh(DbSession session, PosCache cache, DocumentId documentId, int itemIndex,
            boolean release) throws RecordException {
        try {
            int[] parts = cache.split(documentId);
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosId", parts[0]));
            params.add(DbUtil.param("ReceiptId", parts[1]));
            DeviceIterator cursor = DbUtil.query(session, "SELECT ReceiptItemId FROM ReceiptItem"
                    + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId ORDER BY ReceiptItemId", params, null, false);
            // Stays null when the document has itemIndex items or fewer, which skips the save.
            Integer receiptItemId = null;
            try {
                // Reads at most itemIndex + 1 rows and stops early. For example, itemIndex 2 over
                // items 15, 16, 17, 18 reads 15, 16 and 17 and keeps 17. A negative itemIndex
                // reads nothing.
                for (int index = 0; index <= itemIndex && cursor.hasNext(); index++) {
                    DataRecord row = cursor.next();
                    if (index == itemIndex) {
                        receiptItemId = row.getInt("ReceiptItemId");
                    }
                }
            } finally {
                // Closed in finally, so the cursor is closed even when reading a row fails, and
                // before saveByIds writes on the same session.
                cursor.close();
            }
            if (receiptItemId != null) {
                // The text stored is the position itself, e.g. "2". release is false because the
                // outer finally releases the session once.
                saveByIds(String.valueOf(itemIndex), ItemIndexTypes.CONNECTED_ITEM, parts[0], parts[1],
                        receiptItemId.intValue(), session, false);
            }
        } finally {
            if (release) {
                session.release();
            }
        }
    }
}
