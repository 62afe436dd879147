/*
 * Opens a database connection through Connections.open from entries 1, 2 and 3 of the settings
 * array held since construction, plus the application-wide database options, so the array needs at
 * least four entries.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.sql.Connection;
import java.sql.SQLException;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.ConnectionException;
import unnamed.Connections;

final class PrimaryConnectionFactory implements ConnectionProvider {

    final String[] settings;

    PrimaryConnectionFactory(String[] settings) {
        this.settings = settings;
    }

    @Override
    public Connection createConnection() throws SQLException,
            ConnectionException {
                return Connections.open(settings[1], settings[2], settings[3], MainApplication.getDbOptions());
            
    }
}
