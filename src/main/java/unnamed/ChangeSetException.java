/*
 * Unchecked wrapper. In the factory its cause is the DateTimeException or IllegalArgumentException
 * that java.time threw, or null when there is none.
 */
package unnamed;

/**
 * A date that cannot be built, set or parsed (bad field values, pattern or text). Unchecked:
 * ChangeSet.setTime is called both inside and outside handlers for it.
 */
public class ChangeSetException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ChangeSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
