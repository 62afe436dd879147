package unnamed;

/**
 * Makes the reader of the station state.
 */
public final class StationStateFactory {

    private StationStateFactory() {
    }

    public static StationStateReader create(PetrolServer server, StationStateDao dao, AppLogger logger) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
