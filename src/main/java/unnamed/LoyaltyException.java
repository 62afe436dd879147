/*
 * A checked exception that carries only a message, with no cause.
 */
package unnamed;

/** A loyalty service cannot be installed or removed. */
public class LoyaltyException extends Exception {

    public LoyaltyException(String message) {
        super(message);
    }
}
