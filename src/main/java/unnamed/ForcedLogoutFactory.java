package unnamed;

import pl.com.galnolix.pcpos7.application.main.CashierSessionChecker;

/**
 * Makes the forced logout of a cashier.
 */
public final class ForcedLogoutFactory {

    private ForcedLogoutFactory() {
    }

    public static CashierClearing createEmptyOperator() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static ForcedLogout createForcedLogout(CashierClearing operator, CashierSessionChecker checker,
            AppLogger logger, PrinterDevice printer) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
