/*
 * Reads the POS's database connection settings from the [Database] group of the settings file,
 * asking the file again on every call; nothing is cached here. MainApplication builds one instance
 * at start and opens its JDBC connection from the URL, user and password. It also uses the mode to
 * tell whether the database is synchronised.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.SettingsFile;
import unnamed.DatabaseMode;

/**
 * The database settings of the settings file's [Database] group: the JDBC URL, user and password,
 * the operating mode and the number of this POS.
 */
public class DatabaseConfig {

    private final SettingsFile settings;

    public DatabaseConfig(SettingsFile settings) {
        this.settings = settings;
    }

    public String getUrl() {
        return settings.getString("Database", "Url", "");
    }

    public String getUser() {
        return settings.getString("Database", "User", "");
    }

    public String getPassword() {
        return settings.getString("Database", "Password", "");
    }

    /** [Database] Mode, a DatabaseMode name. */
    public DatabaseMode getMode() {
        // valueOf needs the exact, case-sensitive name of a DatabaseMode constant, and any other
        // text throws IllegalArgumentException. An absent key gives PREMIUM_SINGLEDB, which is not
        // one of the synchronising modes.
        return DatabaseMode.valueOf(settings.getString("Database", "Mode", "PREMIUM_SINGLEDB"));
    }

    /** [Database] PosNumber. */
    public int getPosNumber() {
        return settings.getInt("Database", "PosNumber", 1);
    }

    public Synchronization getSynchronization() {
        // Each call makes a new object that holds the mode as read at this moment.
        return new Synchronization(getMode());
    }

    /** The synchronisation of the POS database with the head office's. */
    public static class Synchronization {

        private final DatabaseMode mode;

        Synchronization(DatabaseMode mode) {
            this.mode = mode;
        }

        /** Only the two synchronising modes (PCM72_DBSYNCH, PREMIUM_DBSYNCH) have one. */
        public boolean isAvailable() {
            return mode == DatabaseMode.PCM72_DBSYNCH || mode == DatabaseMode.PREMIUM_DBSYNCH;
        }
    }
}
