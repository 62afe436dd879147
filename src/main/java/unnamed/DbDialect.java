/*
 * Three dialect constants; DbSession picks one from the prefix of the JDBC URL.
 */
package unnamed;

/**
 * SQL dialect of a session's database. MSSQL (SELECT TOP n, GETDATE()) is the default; the
 * others switch the callers to LIMIT n.
 */
public enum DbDialect {
    MSSQL,
    MYSQL,
    POSTGRESQL
}
