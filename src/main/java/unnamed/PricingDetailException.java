/*
 * A PricingException whose message goes to the cashier unchanged.
 */
package unnamed;

/** A pricing fault whose message is shown to the cashier as it is. */
public class PricingDetailException extends PricingException {

    public PricingDetailException(String message) {
        super(message);
    }
}
