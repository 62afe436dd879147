/*
 * Wraps one LotStoreParam row that the constructor fills completely; the row has no generated id
 * and is keyed by lot and parameter type.
 */
package pl.com.galnolix.pos72db;

/**
 * Row of LotStoreParam: a parameter of a lot, e.g. types 101-104 for the four descriptions of the
 * lot.
 */
public class LotStoreParamRecord extends TableRecord {

    public LotStoreParamRecord(Integer lotId, Integer paramType, String paramValue) {
        super("LotStoreParam", null, "LotId", "ParamType");
        set("LotId", lotId);
        set("ParamType", paramType);
        set("ParamValue", paramValue);
    }
}
