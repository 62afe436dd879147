/*
 * Wraps one LotStore row with typed getters and setters over the generic TableRecord storage, plus
 * two lookups that load a stored lot into a new instance. LotService builds a record and saves it
 * to get its LotId; it may then change fields and call update to write them back. The lookups and
 * update take a release flag, so the caller decides whether the session ends with them.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import unnamed.CashbackAmount;
import unnamed.ChangeSet;
import unnamed.DataRecord;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.SqlParam;

/**
 * Row of LotStore: a lot (batch) of a product in a store, created by the document item that brought
 * it in. A new lot gets its LotId on save.
 */
public class LotStoreRecord extends TableRecord {

    /** The lot was brought in by a document of this database. */
    public static final int ORIGIN_PRIMARY = 1;

    /** The lot comes from another database (e.g. a transfer from another store). */
    public static final int ORIGIN_SECONDARY = 2;

    public LotStoreRecord() {
        // LotId serves both as the generated id and as the key column that identifies the row.
        super("LotStore", "LotId", "LotId");
    }

    /** The lot with that external key (ProductId:LotId of the head office), or null. */
    public static LotStoreRecord findByExternalKey(DbSession session, String externalKey, boolean release) {
        // The query has no ORDER BY, so when several lots share the key, which one is returned is
        // not fixed.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("ExternalKey", externalKey));
        return find(session, "SELECT * FROM LotStore WHERE ExternalKey = :ExternalKey", params, release);
    }

    /** The lot with that id, or null. */
    public static LotStoreRecord findById(DbSession session, int lotId, boolean release) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("LotId", lotId));
        return find(session, "SELECT * FROM LotStore WHERE LotId = :LotId", params, release);
    }

    /**
     * Shared by both lookups: returns null when no row matches, otherwise a new record loaded with
     * every column of the row.
     */
    private static LotStoreRecord find(DbSession session, String sql, ArrayList<SqlParam> params, boolean release) {
        DataRecord row = DbUtil.querySingle(session, sql, params, null, release);
        if (row == null) {
            return null;
        }
        LotStoreRecord lot = new LotStoreRecord();
        // load fills the record from the row's columns, so the getters answer without another
        // query.
        lot.load(row);
        return lot;
    }

    public Integer getLotId() {
        return getInteger("LotId");
    }

    public Integer getReceiptId() {
        return getInteger("ReceiptId");
    }

    public Integer getReceiptItemId() {
        return getInteger("ReceiptItemId");
    }

    public String getDocNr() {
        return getString("DocNr");
    }

    /**
     * Holds the lot's full quantity; createLot sets it equal to RemainingQuantity and
     * DocumentQuantity.
     */
    public CashbackAmount getQuantity() {
        return getAmount("Quantity");
    }

    public void setPosId(Integer value) {
        set("PosId", value);
    }

    public void setReceiptId(Integer value) {
        set("ReceiptId", value);
    }

    public void setReceiptItemId(Integer value) {
        set("ReceiptItemId", value);
    }

    public void setProductId(int value) {
        set("ProductId", value);
    }

    public void setStoreId(int value) {
        set("StoreId", value);
    }

    public void setLotNr(String value) {
        set("LotNr", value);
    }

    public void setDocNr(String value) {
        set("DocNr", value);
    }

    public void setDefaultBarcode(String value) {
        set("DefaultBarcode", value);
    }

    public void setCreation(ChangeSet value) {
        set("Creation", value);
    }

    public void setWeighingDate(ChangeSet value) {
        set("WeighingDate", value);
    }

    public void setProductionDate(ChangeSet value) {
        set("ProductionDate", value);
    }

    public void setProductionSeries(String value) {
        set("ProductionSeries", value);
    }

    public void setExpireDate(ChangeSet value) {
        set("ExpireDate", value);
    }

    public void setPurchasePrice(CashbackAmount value) {
        set("PurchasePrice", value);
    }

    public void setVatRate(CashbackAmount value) {
        set("VatRate", value);
    }

    public void setQuantity(CashbackAmount value) {
        set("Quantity", value);
    }

    public void setRemainingQuantity(CashbackAmount value) {
        set("RemainingQuantity", value);
    }

    /**
     * createLot never sets ClearedQuantity, so a new lot leaves it unset.
     */
    public void setClearedQuantity(CashbackAmount value) {
        set("ClearedQuantity", value);
    }

    /**
     * findLot matches on this value, so changing it stops findLot from finding the lot by its
     * original quantity.
     */
    public void setDocumentQuantity(CashbackAmount value) {
        set("DocumentQuantity", value);
    }

    /**
     * Takes ORIGIN_PRIMARY or ORIGIN_SECONDARY; createLot chooses one from its primary flag.
     */
    public void setOrigin(int value) {
        set("Origin", value);
    }

    public void setExternalKey(String value) {
        set("ExternalKey", value);
    }

    /** Writes the values to the stored lot. */
    public void update(DbSession session, boolean release) {
        // The release happens in finally, so it also occurs when writing the row throws.
        try {
            updateRow(session);
        } finally {
            if (release) {
                session.release();
            }
        }
    }
}
