package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/** A new in-memory H2 database made from the shipped schema, for one test. */
final class TestDb {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private TestDb() {
    }

    /** The JDBC URL of a new, empty database with the schema's tables. */
    static String newUrl() {
        return "jdbc:h2:mem:test" + COUNTER.incrementAndGet()
            + ";MODE=MSSQLServer;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1"
            + ";INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'";
    }

    static DbSession open(String url) throws DbConnectionException {
        return DbSession.open(url, "sa", "");
    }

    static DbSession open() throws DbConnectionException {
        return open(newUrl());
    }
}
