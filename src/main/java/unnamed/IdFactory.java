package unnamed;

/**
 * Turns record ids into numbers; one for the program.
 */
public final class IdFactory {

    private static final IdFactory INSTANCE = new IdFactory();

    private IdFactory() {
    }

    public static IdFactory getInstance() {
        return INSTANCE;
    }
}
