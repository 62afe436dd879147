/*
 * Static helper that opens a JDBC connection through DriverManager, merging the login credentials
 * into a copy of the caller's extra properties.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens JDBC connections.
 */
public final class Connections {

    private Connections() {
    }

    /**
     * Connects to the database of the JDBC URL as user, with the extra connection properties of
     * options.
     *
     * @throws ConnectionException when the database cannot be reached or refuses the login
     */
    public static Connection open(String url, String user, String password, Properties options)
            throws ConnectionException {
        // A fresh Properties copy leaves the caller's options unchanged. User and password are set
        // after putAll, so they override any same keys in options.
        Properties info = new Properties();
        info.putAll(options);
        // Properties rejects null values, so a null user or password throws NullPointerException
        // here, before any connection is tried.
        info.setProperty("user", user);
        info.setProperty("password", password);
        try {
            return DriverManager.getConnection(url, info);
        } catch (SQLException e) {
            // The driver's message follows the URL, and the SQLException is kept as the cause.
            throw new ConnectionException("Brak połączenia z bazą " + url + ": " + e.getMessage(), e);
        }
    }
}
