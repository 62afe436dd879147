package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.AppLogger;
import unnamed.DbSession;
import unnamed.DocumentRepository;
import unnamed.IdFactory;

/**
 * Makes the local document repository of the premium data exchange.
 */
public final class PremiumRepositories {

    private PremiumRepositories() {
    }

    public static DocumentRepository create(DbSession connection, AppLogger logger, IdFactory ids) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
