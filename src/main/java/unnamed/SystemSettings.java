/*
 * Looks up one value by section and key in the Konfig table with a positional query, and treats a
 * missing row as an error rather than as null.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Reads single settings of the config table (Konfig: one value per key in a section).
 */
public final class SystemSettings {

    private SystemSettings() {
    }

    /**
     * The value of the key in the section (null for a NULL value).
     *
     * @throws MissingFieldException when the table has no such key
     */
    public static String getValue(String section, String key, DbSession session, boolean releaseSession)
            throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // The indices follow the placeholder order: 1 binds the section, 2 the key.
        params.add(DbUtil.param(1, section));
        params.add(DbUtil.param(2, key));
        DataRecord setting = DbUtil.querySingle(session, "SELECT Wartosc FROM Konfig WHERE Sekcja=? AND Klucz=?",
                params, null, releaseSession);
        // A missing row throws, while a row holding NULL returns null, so callers can tell the two
        // cases apart.
        if (setting == null) {
            throw new MissingFieldException("Brak ustawienia " + section + "/" + key, null);
        }
        return setting.getString("Wartosc");
    }
}
