/*
 * Builds a warehouse's inventory document from the stock rows of table Istw. It reads every
 * product's quantity with one parameterised query on the POS database session and passes the map
 * into the document.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Amount;
import unnamed.CashbackAmount;
import unnamed.DataRecord;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.InventoryDocument;
import unnamed.SqlParam;

/**
 * Makes the inventory document of a warehouse, with the stock it holds (table Istw).
 */
public final class InventoryFactory {

    private InventoryFactory() {
    }

    /** @throws unnamed.DbException when the stock cannot be read */
    public static InventoryDocument create(int warehouse, PosDatabase database) {
        // The map is keyed by product id, so if the table held two rows for one product, the row
        // read later would replace the earlier one.
        Map<Integer, CashbackAmount> stock = new HashMap<>();
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("MagId", warehouse));
        DeviceIterator rows = DbUtil.query(database.getSession(), "SELECT TowId AS ProductId, StanMag AS Quantity"
                + " FROM Istw WHERE MagId = :MagId", params, null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                stock.put(row.getInt("ProductId"), Amount.of(row.getDecimal("Quantity")));
            }
        } finally {
            // The close is in finally so that the query's cursor is released even when reading a
            // row throws.
            rows.close();
        }
        return new InventoryDocument(warehouse, stock);
    }
}
