/*
 * Checked failure that carries only a message, with no cause.
 */
package unnamed;

/** The discounts of a card cannot be worked out for the receipt. */
public class PricingException extends Exception {

    public PricingException(String message) {
        super(message);
    }
}
