/*
 * Holds the main frame for the column configuration's payment methods.
 */
package unnamed;

/**
 * The payment methods of the column configuration.
 */
public class PaymentMethodList {

    private final MainAppFrame frame;

    public PaymentMethodList(MainAppFrame frame) {
        this.frame = frame;
    }
}
