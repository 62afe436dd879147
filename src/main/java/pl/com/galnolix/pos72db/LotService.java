/*
 * Creates and looks up product lots and records how much of a lot each document item clears, using
 * parameterised SQL on a session the caller supplies. Before any SQL runs, the PosCache splits
 * composite document ids into pos, receipt and item numbers and turns plain ids into ints. Callers
 * never pass the direction of a clear: typeOf derives the Type column from the sign of the
 * quantity, so insert, update and find all agree on it. Apart from createLot, each public method
 * takes a release flag and, when it is true, has the session released once its work is done.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.ArrayValue;
import unnamed.CashbackAmount;
import unnamed.ChangeSet;
import unnamed.ColumnType;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.MutableDataRecord;
import unnamed.PosCache;
import unnamed.RecordArray;
import unnamed.RecordException;
import unnamed.SqlParam;

/**
 * Lots of products (LotStore), their parameters (LotStoreParam) and the quantities document items
 * take from them (LotClear). A clear quantity is positive when the item takes goods out of the
 * lot and negative when it brings them in. Item ids are (pos, receipt, item) ids; each method
 * releases the session at the end when asked.
 */
public final class LotService {

    private LotService() {
    }

    /**
     * Creates a lot of the product in the store for item itemId, or, with checkExisting, returns
     * the lot of the product in the store that already has lotNr. With generateLotNr the new lot
     * is numbered "store/pos/lot id". A primary lot is of ORIGIN_PRIMARY, else ORIGIN_SECONDARY.
     *
     * @return LotId and LotNr of the lot
     */
    public static DataRecord createLot(DbSession session, int productId, String defaultBarcode,
            CashbackAmount purchasePrice, CashbackAmount vatRate, ChangeSet creation, String lotNr,
            CashbackAmount quantity, String docNumber, DocumentId itemId, boolean primary, boolean checkExisting,
            boolean generateLotNr, PosCache cache, DocumentId storeId, Integer posNumber, Integer storeNumber,
            ChangeSet expireDate) throws RecordException {
        // The item id must split into at least three parts (pos, receipt, item); these link the
        // lot to the document item that created it.
        int[] item = cache.split(itemId);
        int store = cache.toInt(storeId);
        MutableDataRecord result = new MutableDataRecord();
        // The lookup runs only when asked and lotNr is non-empty; a null or empty lotNr always
        // creates a new lot, even with checkExisting.
        if (checkExisting && lotNr != null && lotNr.length() > 0) {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("ProductId", productId));
            params.add(DbUtil.param("StoreId", store));
            params.add(DbUtil.param("LotNr", lotNr));
            // Matches on product, store and number only, not on price or quantity; several matches
            // are ordered by LotId, lowest first.
            DataRecord existing = DbUtil.querySingle(session, "SELECT LotId, LotNr FROM LotStore"
                    + " WHERE ProductId = :ProductId AND StoreId = :StoreId AND LotNr = :LotNr ORDER BY LotId", params, null, false);
            // An existing lot is returned as it is; this call does not change its quantities,
            // price or dates.
            if (existing != null) {
                result.put("LotId", existing.getInt("LotId"));
                result.put("LotNr", existing.getString("LotNr"));
                return result;
            }
        }
        LotStoreRecord lot = new LotStoreRecord();
        lot.setPosId(item[0]);
        lot.setReceiptId(item[1]);
        lot.setReceiptItemId(item[2]);
        lot.setProductId(productId);
        lot.setStoreId(store);
        lot.setLotNr(lotNr);
        lot.setDocNr(docNumber);
        lot.setDefaultBarcode(defaultBarcode);
        lot.setCreation(creation);
        lot.setExpireDate(expireDate);
        lot.setPurchasePrice(purchasePrice);
        lot.setVatRate(vatRate);
        lot.setQuantity(quantity);
        // Quantity, RemainingQuantity and DocumentQuantity all start equal; findLot later matches
        // on DocumentQuantity, so it finds the lot by the quantity it was created with.
        lot.setRemainingQuantity(quantity);
        lot.setDocumentQuantity(quantity);
        lot.setOrigin(primary ? LotStoreRecord.ORIGIN_PRIMARY : LotStoreRecord.ORIGIN_SECONDARY);
        // The lot is saved first because the generated number needs the LotId that save returns.
        int lotId = lot.save(false, session, false);
        if (generateLotNr) {
            // Overwrites any lotNr passed in. Example: storeNumber 3, posNumber 2 and new LotId 57
            // give "3/2/57"; a null number is joined in as the text "null".
            lot.setLotNr(storeNumber + "/" + posNumber + "/" + lotId);
            lot.update(session, false);
        }
        result.put("LotId", lotId);
        result.put("LotNr", lot.getString("LotNr"));
        return result;
    }

    /** Stores a parameter of the lot, replacing the one of the same type. */
    public static void saveLotParam(DbSession session, DocumentId lotId, Integer paramType, String paramValue,
            PosCache cache, boolean release) {
        // LotStoreParam has no id column and is keyed by lot and parameter type, so the replacing
        // save overwrites an earlier value of that type instead of adding a second one.
        new LotStoreParamRecord(cache.toInt(lotId), paramType, paramValue).save(true, session, release);
    }

    /**
     * Records that item itemId clears quantity of the lot on date. With replace the item's clear
     * of the same direction is overwritten instead of adding another.
     */
    public static void insertLotClear(DbSession session, DocumentId lotId, DocumentId itemId,
            CashbackAmount quantity, ChangeSet date, PosCache cache, boolean replace, boolean release)
            throws RecordException {
        // With replace false each call adds a row, so two calls for the same item and lot record
        // the quantity twice.
        clearRecord(lotId, itemId, quantity, date, cache).save(replace, session, release);
    }

    /** Sets the quantity the item clears of the lot (adding the clear when it has none). */
    public static void updateLotClear(DbSession session, DocumentId lotId, DocumentId itemId,
            CashbackAmount quantity, ChangeSet date, PosCache cache, boolean release) throws RecordException {
        try {
            ArrayList<SqlParam> params = clearParams(lotId, itemId, cache);
            params.add(DbUtil.param("Quantity", quantity));
            // Type is recomputed from the new quantity, so an update can turn an outcome clear
            // into an income clear.
            params.add(DbUtil.param("Type", typeOf(quantity)));
            params.add(DbUtil.param("LastUpdate", date));
            // The WHERE has no Type, so this updates every clear of this item on the lot in either
            // direction; zero updated rows means the item has none yet, and a new one is saved.
            if (DbUtil.execute(session, "UPDATE LotClear SET Quantity = :Quantity, Type = :Type,"
                    + " LastUpdate = :LastUpdate WHERE LotId = :LotId AND PosId = :PosId AND ReceiptId = :ReceiptId"
                    + " AND ReceiptItemId = :ReceiptItemId", params, "", false) == 0) {
                // The new row gets date as both Creation and LastUpdate, and it is saved without
                // releasing so that only the finally below releases the session.
                clearRecord(lotId, itemId, quantity, date, cache).save(false, session, false);
            }
        } finally {
            // Placed in finally so the session is also released when splitting the id or running a
            // statement throws.
            if (release) {
                session.release();
            }
        }
    }

    /**
     * The item's clear of the lot in the direction of quantity (in or out) made by date, or null.
     */
    public static DataRecord findLotClear(DbSession session, DocumentId lotId, DocumentId itemId,
            CashbackAmount quantity, ChangeSet date, PosCache cache, boolean release) throws RecordException {
        ArrayList<SqlParam> params = clearParams(lotId, itemId, cache);
        params.add(DbUtil.param("Type", typeOf(quantity)));
        // Only clears created on or before date match, so a later clear is ignored and the result
        // can be null even though a row exists.
        params.add(DbUtil.param("ByDate", date));
        return DbUtil.querySingle(session, "SELECT * FROM LotClear WHERE LotId = :LotId AND PosId = :PosId"
                + " AND ReceiptId = :ReceiptId AND ReceiptItemId = :ReceiptItemId AND Type = :Type"
                + " AND Creation <= :ByDate", params, null, release);
    }

    /**
     * The lot of the product in the store with that number and purchase price that a document
     * item of that quantity created, or null.
     */
    public static DataRecord findLot(DocumentId productId, CashbackAmount quantity, DocumentId storeId, String lotNr,
            CashbackAmount purchasePrice, PosCache cache, DbSession session, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("ProductId", cache.toInt(productId)));
        params.add(DbUtil.param("StoreId", cache.toInt(storeId)));
        params.add(DbUtil.param("LotNr", lotNr));
        params.add(DbUtil.param("PurchasePrice", purchasePrice));
        // DocumentQuantity is the quantity given when the lot was created, so the lot is still
        // found after its remaining quantity has changed.
        params.add(DbUtil.param("DocumentQuantity", quantity));
        return DbUtil.querySingle(session, "SELECT * FROM LotStore WHERE ProductId = :ProductId AND StoreId = :StoreId"
                + " AND LotNr = :LotNr AND PurchasePrice = :PurchasePrice AND DocumentQuantity = :DocumentQuantity"
                + " ORDER BY LotId", params, null, release);
    }

    /**
     * The lots the item (its ReceiptItemId) clears: LotId, LotNr and the Quantity cleared, with
     * details also PurchasePrice, ExpireDate, ProductionDate, ProductionSeries and ExternalKey.
     */
    public static RecordArray getLotInfo(DocumentId itemId, PosCache cache, DbSession session, boolean withDetails,
            boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // Matches ReceiptItemId only, not PosId or ReceiptId, and the id goes through toInt rather
        // than split.
        params.add(DbUtil.param("ReceiptItemId", cache.toInt(itemId)));
        // The extra columns come from LotStore; without details each row holds just LotId, LotNr
        // and the cleared Quantity.
        String details = withDetails
                ? ", s.PurchasePrice, s.ExpireDate, s.ProductionDate, s.ProductionSeries, s.ExternalKey" : "";
        DeviceIterator cursor = DbUtil.query(session, "SELECT c.LotId, s.LotNr, c.Quantity" + details
                + " FROM LotClear c JOIN LotStore s ON (s.LotId = c.LotId) WHERE c.ReceiptItemId = :ReceiptItemId"
                + " ORDER BY c.LotId", params, null, release);
        // An item with no clears gives an empty array, not null.
        ArrayValue lots = new ArrayValue(ColumnType.STRUCT);
        try {
            while (cursor.hasNext()) {
                lots.add(cursor.next());
            }
        } finally {
            cursor.close();
        }
        return lots;
    }

    /**
     * Builds an unsaved clear row; date fills both Creation and LastUpdate.
     */
    private static LotClearRecord clearRecord(DocumentId lotId, DocumentId itemId, CashbackAmount quantity,
            ChangeSet date, PosCache cache) throws RecordException {
        int[] item = cache.split(itemId);
        LotClearRecord clear = new LotClearRecord();
        clear.setLotId(cache.toInt(lotId));
        clear.setPosId(item[0]);
        clear.setReceiptId(item[1]);
        clear.setReceiptItemId(item[2]);
        clear.setType(typeOf(quantity));
        clear.setQuantity(quantity);
        clear.setCreation(date);
        clear.setLastUpdate(date);
        return clear;
    }

    /**
     * Builds the parameters that name one item's clear of one lot; the update and the lookup share
     * them, so both match the same columns.
     */
    private static ArrayList<SqlParam> clearParams(DocumentId lotId, DocumentId itemId, PosCache cache)
            throws RecordException {
        int[] item = cache.split(itemId);
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("LotId", cache.toInt(lotId)));
        params.add(DbUtil.param("PosId", item[0]));
        params.add(DbUtil.param("ReceiptId", item[1]));
        params.add(DbUtil.param("ReceiptItemId", item[2]));
        return params;
    }

    private static int typeOf(CashbackAmount quantity) {
        // A negative quantity means goods come into the lot (TYPE_INCOME); zero and positive
        // quantities both count as outcome. Example: -2 gives 1, while 0 and 5 give 2.
        return quantity.isNegative() ? LotClearRecord.TYPE_INCOME : LotClearRecord.TYPE_OUTCOME;
    }
}
