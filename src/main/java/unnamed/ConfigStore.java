/*
 * Reads settings from the Konfig table by section and key, and holds one row's key and value. find
 * looks up a single entry and throws when it is absent. readSection instead returns a cursor over
 * every row of a section, and each row is then wrapped by the row constructor.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One entry of the config table (Konfig): a key of a section and its value.
 */
public class ConfigStore {

    private final String key;
    private final String value;

    /** The entry of a Konfig row (Klucz, Wartosc); a NULL value reads as empty. */
    public ConfigStore(DataRecord row) {
        key = row.getString("Klucz");
        // A NULL Wartosc becomes an empty string, so getValue never returns null.
        value = row.getString("Wartosc") == null ? "" : row.getString("Wartosc");
    }

    /**
     * The entry of the key in the section.
     *
     * @throws MissingFieldException when the table has no such key
     */
    public static ConfigStore find(DbSession session, String section, String key, boolean releaseSession)
            throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // Parameter indexes 1 and 2 match the placeholders for Sekcja and Klucz, in that order.
        params.add(DbUtil.param(1, section));
        params.add(DbUtil.param(2, key));
        DataRecord row = DbUtil.querySingle(session, "SELECT Klucz, Wartosc FROM Konfig WHERE Sekcja=? AND Klucz=?",
                params, null, releaseSession);
        // A missing row becomes MissingFieldException with section/key in the message, so callers
        // get an exception instead of a null.
        if (row == null) {
            throw new MissingFieldException("Brak ustawienia " + section + "/" + key, null);
        }
        return new ConfigStore(row);
    }

    /** The rows of all keys of the section, for new ConfigStore(row); the cursor must be closed. */
    public static DeviceIterator readSection(DbSession session, String section, boolean releaseSession)
            throws DbException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param(1, section));
        // The caller owns the returned cursor and must close it; releaseSession is passed through
        // to DbUtil unchanged.
        return DbUtil.query(session, "SELECT Klucz, Wartosc FROM Konfig WHERE Sekcja=?", params, null, releaseSession);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
