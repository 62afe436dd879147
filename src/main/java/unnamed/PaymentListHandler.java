/*
 * Gives the list screen its title and the document types it lists. The types are the codes "3" and
 * "4", as strings.
 */
package unnamed;

/**
 * Handles the rows of the pay-in and pay-out list: the pay-ins and pay-outs (types 3 and 4).
 */
public class PaymentListHandler implements DocumentListHandler {

    private final MainAppFrame frame;
    private final PaymentListSource source;

    public PaymentListHandler(MainAppFrame frame, PaymentListSource source) {
        this.frame = frame;
        this.source = source;
    }

    @Override
    public String getTitle() {
        return "Lista wpłat i wypłat";
    }

    @Override
    public String[] getTypes() {
        // A new array on each call.
        return new String[] {"3", "4"};
    }
}
