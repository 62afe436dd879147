/*
 * Static helper that reads a product's extra code of one type from KodDod.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Looks up product data kept outside the Towar row.
 */
public final class ProductLookup {

    private ProductLookup() {
    }

    /**
     * The product's code of the given code type (ChannelType.getId): its first extra code of that
     * type by Kolejnosc, or an empty text when it has none.
     */
    public static String getCode(int towId, int codeType, DbSession session, boolean releaseSession)
            throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        params.add(DbUtil.param(2, codeType));
        // Positional parameters: the first ? is the product id, the second the code type; rows are
        // ordered by Kolejnosc and a single one is taken.
        DataRecord code = DbUtil.querySingle(session,
                "SELECT Kod FROM KodDod WHERE TowId=? AND TypKodu=? ORDER BY Kolejnosc", params, null, releaseSession);
        // No row and a null Kod both give an empty text, never null.
        return code == null || code.getString("Kod") == null ? "" : code.getString("Kod");
    }
}
