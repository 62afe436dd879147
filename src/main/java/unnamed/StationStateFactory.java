/*
 * Logs one INFO line each time it makes a reader, then returns a new StationStateReader over the
 * server and store.
 */
package unnamed;

/**
 * Makes the reader of the station state.
 */
public final class StationStateFactory {

    private StationStateFactory() {
    }

    public static StationStateReader create(PetrolServer server, StationStateDao dao, AppLogger logger) {
        logger.log(java.util.logging.Level.INFO, "Odczyt stanu stacji");
        return new StationStateReader(server, dao);
    }
}
