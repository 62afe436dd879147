package unnamed;

/**
 * The forced logout of a cashier still logged in: the operator chosen, or a cancel.
 */
public class ForcedLogout {

    public boolean isCancelled() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashierClearing getOperator() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
