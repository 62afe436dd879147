package pl.com.galnolix.pcpos7.application.main;

import unnamed.CashierSessionRegistry;

/**
 * Checks whether a cashier is still logged in on a station, for the forced logout.
 */
public class CashierSessionChecker {

    private final CashierSessionRegistry sessions;

    public CashierSessionChecker(CashierSessionRegistry sessions) {
        this.sessions = sessions;
    }
}
