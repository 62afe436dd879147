package unnamed;

/**
 * The cashier context: the current shift.
 */
public class CashierContext {

    public CashierShift getCurrentShift() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** A cashier's shift. */
    public interface CashierShift {
        boolean isOpen();

        DocumentId getCashierId();

        CashierClearing getCashier();
    }
}
