/*
 * Reads and writes text settings in table Konfig, one row per section and key, through the
 * DbSession it is given. getValue is the strict read, and the other methods build on it.
 * getValueOrDefault hides failures, the controller setValue turns them into unchecked exceptions,
 * and getSection exposes a fixed list of keys as a two-column data source whose edits go back
 * through setValue. A write runs an update and then an insert when no row matched, and null stands
 * for deletion throughout.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColumnType;
import unnamed.DbException;
import unnamed.DbUtil;
import unnamed.DbSession;
import unnamed.MissingFieldException;
import unnamed.SettingsException;
import unnamed.SqlParam;
import unnamed.SystemSettings;
import unnamed.TableAccessException;

/**
 * The program's settings kept in the database: one value per key in a section (table Konfig). They
 * are the named values of the database controller too.
 */
public class SettingsStore implements MainApplication.ControllerProperties {

    private final DbSession session;

    public SettingsStore(DbSession session) {
        this.session = session;
    }

    /**
     * The value of the key in the section.
     *
     * @throws SettingsException when the key is missing, its value is NULL or the table cannot be
     *         read
     */
    public String getValue(String section, String key) throws SettingsException {
        String value;
        try {
            value = SystemSettings.getValue(section, key, session, false);
        } catch (DbException | MissingFieldException e) {
            throw new SettingsException(e.getMessage(), e);
        }
        // A null from SystemSettings fails like a read error, so callers of getValue never receive
        // null.
        if (value == null) {
            throw new SettingsException("Brak wartości ustawienia " + section + "/" + key, null);
        }
        return value;
    }

    /** The value of the key in the section, or the default when it is not set or cannot be read. */
    public String getValueOrDefault(String section, String key, String defaultValue) {
        try {
            return getValue(section, key);
        } catch (SettingsException e) {
            // Every failure gives the default, whether a missing key or a broken connection, so
            // callers cannot tell these cases apart.
            return defaultValue;
        }
    }

    /** Sets the key in the section to the value (null removes it). */
    public void setValue(String section, String key, String value) throws SettingsException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Sekcja", section));
        params.add(DbUtil.param("Klucz", key));
        params.add(DbUtil.param("Wartosc", value));
        try {
            // Null deletes the row. Otherwise an UPDATE runs first, and when it touched 0 rows an
            // INSERT adds the key, so the first write of a key inserts and later writes update.
            if (value == null) {
                DbUtil.execute(session, "DELETE FROM Konfig WHERE Sekcja = :Sekcja AND Klucz = :Klucz", params, "", false);
            } else if (DbUtil.execute(session, "UPDATE Konfig SET Wartosc = :Wartosc WHERE Sekcja = :Sekcja AND Klucz = :Klucz",
                    params, "", false) == 0) {
                DbUtil.execute(session, "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES (:Sekcja, :Klucz, :Wartosc)",
                        params, "", false);
            }
        } catch (DbException e) {
            throw new SettingsException(e.getMessage(), e);
        }
    }

    /** Sets the key in the section to the value; it is written at once, whether asked or not. */
    @Override
    public void setValue(String section, String key, String value, boolean immediate) {
        // The immediate flag is ignored. The SettingsException becomes a DbException because this
        // interface method declares no checked settings failure.
        try {
            setValue(section, key, value);
        } catch (SettingsException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * The keys of a section as the rows of a list: the key and its value (null when not set). A
     * value changed is stored, one deleted removed; the keys are fixed.
     */
    public DataSourceFactory.DataSource getSection(String section, String... keys) {
        return new DataSourceFactory.DataSource() {
            // Column Klucz holds the key and is the single key column per getKeyCount; Wartosc
            // holds the value.
            private final DataSourceFactory.Column[] columns = {
                new DataSourceFactory.Column("Klucz", "Pole", ColumnType.STRING, true),
                new DataSourceFactory.Column("Wartosc", "Wartość", ColumnType.STRING, false)
            };

            @Override
            public DataSourceFactory.Column[] getColumns() {
                return columns;
            }

            @Override
            public int getKeyCount() {
                return 1;
            }

            @Override
            public boolean isKeyGenerated() {
                return false;
            }

            @Override
            public List<Object[]> load() {
                List<Object[]> rows = new ArrayList<>();
                for (String key : keys) {
                    String value;
                    try {
                        // Each key is read on its own, and a missing or unreadable key shows as a
                        // row with a null value instead of failing the whole load.
                        value = getValue(section, key);
                    } catch (SettingsException e) {
                        value = null;
                    }
                    rows.add(new Object[] {key, value});
                }
                return rows;
            }

            @Override
            public void insert(Object[] row) throws TableAccessException {
                // Inserting is the same as updating, because setValue already adds a missing key.
                update(row);
            }

            @Override
            public void update(Object[] row) throws TableAccessException {
                try {
                    setValue(section, (String) row[0], (String) row[1]);
                } catch (SettingsException e) {
                    throw new TableAccessException(e.getMessage(), e);
                }
            }

            @Override
            public void delete(Object[] row) throws TableAccessException {
                // Deleting writes null, which setValue turns into removing the row; the key still
                // appears on the next load, with a null value.
                update(new Object[] {row[0], null});
            }
        };
    }
}
