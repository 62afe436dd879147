/*
 * Hands each test a uniquely named in-memory H2 database built from the schema script, and opens
 * sessions on it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/** A new in-memory H2 database made from the shipped schema, for one test. */
public final class TestDb {

    /**
     * Numbers the database names, so two calls in one JVM never share a database.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private TestDb() {
    }

    /** The JDBC URL of a new, empty database with the schema's tables. */
    public static String newUrl() {
        // DB_CLOSE_DELAY=-1 keeps the database after its last connection closes, so a session
        // released by a call can be followed by a new open on the same URL.
        return "jdbc:h2:mem:test" + COUNTER.incrementAndGet()
            + ";MODE=MSSQLServer;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1"
            + ";INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'";
    }

    public static DbSession open(String url) throws DbConnectionException {
        return DbSession.open(url, "sa", "");
    }

    /**
     * Opens a session on a fresh database of its own.
     */
    public static DbSession open() throws DbConnectionException {
        return open(newUrl());
    }
}
