/*
 * Checked warning whose message is the code name, a colon and the subject.
 */
package unnamed;

/**
 * Checked warning of a sale line, e.g. that its price was raised to the product's minimum.
 */
public class WarningException extends Exception {

    /** @param subject what the warning is about, e.g. the product name */
    public WarningException(WarningCode code, String subject) {
        // For example, "MIN_PRICE_REACHED_FOR_PRODUCT: Chleb".
        super(code.name() + ": " + subject);
    }
}
