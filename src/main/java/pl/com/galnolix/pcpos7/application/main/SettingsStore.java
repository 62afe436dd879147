package pl.com.galnolix.pcpos7.application.main;

import unnamed.DbException;
import unnamed.DbSession;
import unnamed.MissingFieldException;
import unnamed.SettingsException;
import unnamed.SystemSettings;

/**
 * The program's settings kept in the database: one value per key in a section (table Konfig).
 */
public class SettingsStore {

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
        if (value == null) {
            throw new SettingsException("Brak wartości ustawienia " + section + "/" + key, null);
        }
        return value;
    }
}
