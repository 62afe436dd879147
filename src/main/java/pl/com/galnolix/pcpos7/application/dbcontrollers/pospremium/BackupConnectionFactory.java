/*
 * Opens a database connection through Connections.open, passing entries 5, 6 and 7 of the settings
 * array given at construction together with the application-wide database options, so the array
 * must hold at least eight entries.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.sql.Connection;
import java.sql.SQLException;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import unnamed.ConnectionException;
import unnamed.Connections;

final class BackupConnectionFactory implements ConnectionProvider {

    final String[] settings;

    BackupConnectionFactory(String[] settings) {
        this.settings = settings;
    }

    @Override
    public Connection createConnection() throws SQLException,
            ConnectionException {
                return Connections.open(settings[5], settings[6], settings[7], MainApplication.getDbOptions());
    }
}
