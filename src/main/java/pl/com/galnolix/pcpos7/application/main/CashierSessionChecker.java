/*
 * Answers whether a cashier is logged in by asking the session registry given at construction.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.CashierClearing;
import unnamed.CashierSessionRegistry;
import unnamed.ConfigException;

/**
 * Tells the emergency logout whether a cashier is logged in at a station.
 */
public class CashierSessionChecker {

    private final CashierSessionRegistry sessions;

    public CashierSessionChecker(CashierSessionRegistry sessions) {
        this.sessions = sessions;
    }

    public boolean isLoggedIn(CashierClearing cashier) throws ConfigException {
        // Any ConfigException from the registry passes through unchanged.
        return sessions.isLoggedIn(cashier);
    }
}
