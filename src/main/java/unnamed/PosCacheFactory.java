/*
 * Creates the PosCache eagerly at class load and returns that same object on every call.
 */
package unnamed;

/**
 * Gives the one PosCache the program shares.
 */
public final class PosCacheFactory {

    private static final PosCache INSTANCE = new PosCache();

    private PosCacheFactory() {
    }

    public static PosCache getInstance() {
        return INSTANCE;
    }
}
