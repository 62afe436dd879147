/*
 * Supplies a fresh JDBC connection to one database each time DatabaseLink connects.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import java.sql.Connection;
import java.sql.SQLException;

import unnamed.ConnectionException;

/**
 * Opens a new connection to one database.
 */
interface ConnectionProvider {

    Connection createConnection() throws SQLException, ConnectionException;
}
