/*
 * Holds one named connection and the DbSession made on it, both opened through a
 * ConnectionProvider. connect releases the old session and opens both anew. isConnected asks the
 * JDBC connection whether it is still open, and getSession hands out the shared session only while
 * it is.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.sql.Connection;
import java.sql.SQLException;

import unnamed.ConnectionException;
import unnamed.DbConnectionException;
import unnamed.DbDialect;
import unnamed.DbSession;
import unnamed.OperationException;

/**
 * A named connection to one database, opened by its provider; connect opens it again after it
 * was lost. Users share its one session and do not release it.
 */
class DatabaseLink {

    private final String name;
    private final ConnectionProvider provider;
    /**
     * Replaced together with session in connect; null before the first connect.
     */
    private Connection connection;
    private DbSession session;

    DatabaseLink(String name, ConnectionProvider provider) {
        this.name = name;
        this.provider = provider;
    }

    String getName() {
        return name;
    }

    /** The dialect of the database; SQL Server until the first connect tells otherwise. */
    DbDialect getDbType() {
        // Before the first connect there is no session to ask, hence the fixed answer.
        return session == null ? DbDialect.MSSQL : session.getDialect();
    }

    /** @throws OperationException when the link is not connected */
    DbSession getSession() throws OperationException {
        if (!isConnected()) {
            throw new OperationException("Brak połączenia z bazą " + name);
        }
        return session;
    }

    /** Whether the connection is open (drivers close a lost connection once a statement on it fails). */
    boolean isConnected() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /** Opens a new connection, closing the old one first. */
    void connect() throws SQLException, ConnectionException, DbConnectionException {
        // The old session is released before a new one replaces it.
        if (session != null) {
            session.release();
            session = null;
        }
        // If createConnection throws, session is left null.
        connection = provider.createConnection();
        session = DbSession.of(connection);
    }
}
