/*
 * Gives one shared converter for the whole program, through getInstance, that turns a record id
 * into an int.
 */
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

    /**
     * The id as an int.
     *
     * @throws ArithmeticException when it is outside the int range
     */
    public int toInt(RecordId id) {
        // Math.toIntExact throws instead of wrapping around, so 2147483648 fails rather than
        // turning into -2147483648.
        return Math.toIntExact(id.getValue());
    }
}
