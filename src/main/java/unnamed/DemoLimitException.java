/*
 * Checked exception carrying the message to show the operator.
 */
package unnamed;

/**
 * The demo licence saves no more documents of the kind (its limit is reached).
 */
public class DemoLimitException extends Exception {

    public DemoLimitException(String message) {
        super(message);
    }
}
