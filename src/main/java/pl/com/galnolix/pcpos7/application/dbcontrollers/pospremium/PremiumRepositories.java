/*
 * Builds the objects the premium data exchange uses on the station's database: a document
 * repository and a warehouse cursor, each wrapping the given session and logger.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.AppLogger;
import unnamed.DbSession;
import unnamed.DocumentRepository;
import unnamed.ExchangeRepository;
import unnamed.ExchangeWarehouse;
import unnamed.ExportCursor;
import unnamed.IdFactory;

/**
 * Makes the local document repository of the premium data exchange, and its warehouse.
 */
public final class PremiumRepositories {

    private PremiumRepositories() {
    }

    /** The station's database (connection) as the data exchange reads and writes it. */
    public static DocumentRepository create(DbSession connection, AppLogger logger, IdFactory ids) {
        return new ExchangeRepository(connection, logger);
    }

    /** The warehouse documents and lots of the station posNumber in the database. */
    public static ExportCursor createWarehouse(DbSession connection, AppLogger logger, int posNumber) {
        // posNumber tells the warehouse which station's documents and lots it covers.
        return new ExchangeWarehouse(connection, logger, posNumber);
    }
}
