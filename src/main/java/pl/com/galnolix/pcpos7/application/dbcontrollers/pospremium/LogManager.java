/*
 * Holds the one logger, named "pcpos.premium", that every caller of getLogger shares.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import unnamed.AppLogger;

/**
 * The logger of the premium database modules.
 */
final class LogManager {

    private static final AppLogger LOGGER = new AppLogger("pcpos.premium");

    private LogManager() {
    }

    static AppLogger getLogger() {
        return LOGGER;
    }
}
