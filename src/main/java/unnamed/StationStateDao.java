/*
 * Writes a station-state document as one StationState header row plus one StationStateLine row per
 * tank, and counts headers to tell whether any exist; every statement runs on the session given at
 * construction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Store of the station-state documents: each the time it was taken and the tanks' fuel (its stock
 * and the volume sold) at that time.
 */
public class StationStateDao {

    private final DbSession session;

    public StationStateDao(DbSession session) {
        this.session = session;
    }

    /** Whether at least one station-state document is stored. */
    public boolean hasDocuments() {
        return DbUtil.querySingle(session, "SELECT COUNT(*) AS N FROM StationState", DbUtil.newParams(), null, false)
                .getInt("N") > 0;
    }

    /** Stores a document of the tanks: each product, stock and volume sold. */
    void save(List<String[]> tanks) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // The creation time is the moment of saving, not the moment the state was read.
        params.add(DbUtil.param("Created", new Date()));
        DbUtil.execute(session, "INSERT INTO StationState (Created) VALUES (:Created)", params, "", false);
        // The new header's id is read back as the largest StateId, and every line row is tied to
        // it.
        int id = DbUtil.querySingle(session, "SELECT MAX(StateId) AS Id FROM StationState", DbUtil.newParams(), null,
                false).getInt("Id");
        for (String[] tank : tanks) {
            params = DbUtil.newParams();
            params.add(DbUtil.param("StateId", id));
            params.add(DbUtil.param("Product", tank[0]));
            // Each tank array holds product, stock and sold in that order; stock and sold must be
            // plain decimal text such as 1234.50, or BigDecimal throws NumberFormatException.
            params.add(DbUtil.param("Stock", new java.math.BigDecimal(tank[1])));
            params.add(DbUtil.param("Sold", new java.math.BigDecimal(tank[2])));
            DbUtil.execute(session, "INSERT INTO StationStateLine (StateId, Product, Stock, Sold) VALUES (:StateId,"
                    + " :Product, :Stock, :Sold)", params, "", false);
        }
    }
}
