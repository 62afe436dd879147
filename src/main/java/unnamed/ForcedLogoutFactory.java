/*
 * Builds the objects of a cashier's forced logout. One is an operator placeholder that carries the
 * cache's empty id and has no name or rights. The other is the logout itself, made from an
 * operator, a session checker and a logger.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.CashierSessionChecker;

/**
 * Makes the emergency logout of a cashier.
 */
public final class ForcedLogoutFactory {

    private ForcedLogoutFactory() {
    }

    /** An operator without id, name or rights, until a cashier is chosen. */
    public static CashierClearing createEmptyOperator() {
        return new CashierClearing(PosCacheFactory.getInstance().emptyId(), "", null);
    }

    /** @param printer the POS printer of the logout */
    public static ForcedLogout createForcedLogout(CashierClearing operator, CashierSessionChecker checker,
            AppLogger logger, PrinterDevice printer) {
        return new ForcedLogout(operator, checker, logger);
    }
}
