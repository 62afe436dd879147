/*
 * Checks a login and password against the database and turns the operator found into a set of card
 * flags. find logs in with a fresh OperatorLogin on the configured database: every success gets
 * CUSTOMER_CARD_ONE, and the PosAdmin role adds CUSTOMER_CARD_TWO. Callers then test the flags
 * with hasFlag.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Set;

import javax.security.auth.login.FailedLoginException;

import pl.com.galnolix.pcpos7.application.main.CardFlags;
import pl.com.galnolix.pcpos7.application.main.DatabaseConfig;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.OperatorRole;

/**
 * The operator of a login and password checked for the lane: a cashier has the flag
 * CUSTOMER_CARD_ONE, an administrator (role PosAdmin) the flag
 * CUSTOMER_CARD_TWO.
 */
class ScanResult {

    private final Set<CardFlags> flags = EnumSet.noneOf(CardFlags.class);

    /** The operator's result, or null when the login or password is wrong. */
    static ScanResult find(String login, String password) {
        DatabaseConfig db = MainApplication.getDatabaseConfig();
        try {
            // A new login object is built per call from the database settings, so nothing is kept
            // between checks.
            Operator operator = new OperatorLogin(db.getUrl(), db.getUser(), db.getPassword(),
                    PosCacheFactory.getInstance(), false).login(login, password);
            ScanResult result = new ScanResult();
            result.flags.add(CardFlags.CUSTOMER_CARD_ONE);
            if (operator.getUser(false).getRoles().contains(OperatorRole.PosAdmin)) {
                result.flags.add(CardFlags.CUSTOMER_CARD_TWO);
            }
            return result;
        } catch (FailedLoginException | DbConnectionException e) {
            return null;
        }
    }

    boolean hasFlag(CardFlags flag) {
        return flags.contains(flag);
    }
}
