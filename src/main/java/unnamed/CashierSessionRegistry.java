package unnamed;

/**
 * The cashiers logged in on the stations.
 */
public class CashierSessionRegistry {

    public boolean isLoggedIn(CashierClearing cashier) throws ConfigException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void logOut(CashierClearing cashier) throws ConfigException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
