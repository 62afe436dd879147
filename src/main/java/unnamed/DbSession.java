/*
 * Wraps one JDBC connection together with the SQL dialect read from its URL, and tracks whether a
 * manual transaction is open. beginTransaction turns auto-commit off; commit and rollback end the
 * transaction and turn auto-commit back on. release rolls back an open transaction and then closes
 * the connection. Begin and end calls must alternate: a begin while a transaction is open, or an
 * end while none is, throws DbStateException. DbUtil reaches the raw connection through the
 * package-private getConnection.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * One JDBC connection to the POS database. Statements run through DbUtil; without
 * beginTransaction each statement commits on its own. release closes the connection.
 */
public class DbSession {

    private final Connection connection;
    private final DbDialect dialect;
    /**
     * True from a successful beginTransaction until commit or rollback has run; while it is true,
     * auto-commit is off.
     */
    private boolean inTransaction;

    private DbSession(Connection connection, DbDialect dialect) {
        this.connection = connection;
        this.dialect = dialect;
    }

    /**
     * Connects with the JDBC URL, user and password of the settings. The dialect follows the URL:
     * jdbc:mysql/jdbc:mariadb give MYSQL, jdbc:postgresql POSTGRESQL, any other (SQL Server, or
     * H2 in MSSQLServer mode) MSSQL.
     */
    public static DbSession open(String url, String user, String password) throws DbConnectionException {
        try {
            // An unreachable database or a URL that no driver accepts makes DriverManager throw
            // SQLException, which becomes DbConnectionException here.
            return new DbSession(DriverManager.getConnection(url, user, password), dialectOf(url));
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    /** A session over a connection opened elsewhere; the dialect follows its URL as in open. */
    public static DbSession of(Connection connection) throws DbConnectionException {
        try {
            // Reading the URL from the metadata can itself fail; that failure becomes
            // DbConnectionException, as in open.
            return new DbSession(connection, dialectOf(connection.getMetaData().getURL()));
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
    }

    private static DbDialect dialectOf(String url) {
        if (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:")) {
            return DbDialect.MYSQL;
        } else if (url.startsWith("jdbc:postgresql:")) {
            return DbDialect.POSTGRESQL;
        }
        return DbDialect.MSSQL;
    }

    public DbDialect getDialect() {
        return dialect;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Starts a transaction: the following statements commit together on commit.
     *
     * @throws DbStateException when a transaction is already open
     */
    public void beginTransaction() throws DbConnectionException, DbStateException {
        if (inTransaction) {
            throw new DbStateException("Transakcja jest już rozpoczęta", null);
        }
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new DbConnectionException(e.getMessage(), e);
        }
        // Set only after auto-commit is off, so a failed setAutoCommit leaves the session outside
        // a transaction.
        inTransaction = true;
    }

    /** @throws DbStateException when no transaction is open */
    public void commit() throws SQLException, DbStateException {
        endTransaction(true);
    }

    /** @throws DbStateException when no transaction is open */
    public void rollback() throws SQLException, DbStateException {
        endTransaction(false);
    }

    private void endTransaction(boolean commit) throws SQLException, DbStateException {
        if (!inTransaction) {
            throw new DbStateException("Brak rozpoczętej transakcji", null);
        }
        if (commit) {
            connection.commit();
        } else {
            connection.rollback();
        }
        // a failed commit leaves the transaction open, so it can still be rolled back
        inTransaction = false;
        // Auto-commit is turned back on so that later statements commit one at a time again.
        connection.setAutoCommit(true);
    }

    /**
     * Closes the connection, rolling back an open transaction first. Errors are ignored, and a
     * released session stays released.
     */
    public void release() {
        try {
            if (inTransaction) {
                // The flag is cleared before the rollback, so it is false even when the rollback
                // throws.
                inTransaction = false;
                connection.rollback();
            }
            connection.close();
        } catch (SQLException e) {
            // the connection is unusable either way
        }
    }

    Connection getConnection() {
        return connection;
    }
}
