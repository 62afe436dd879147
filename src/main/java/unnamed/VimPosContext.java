/*
 * Per-client session context used while the remote peer drives the station. create keeps one
 * shared instance per VimClient, and setLoginData stores the store and cashier ids. login looks
 * the cashier up and makes that operator current in the application's session manager, without
 * checking a password. getCashier wraps whichever operator is current at call time.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.DatabaseConfig;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosContext;

/**
 * The station as the remote sale peer drives it: the cashier the peer names (the peer checked the
 * cashier itself) is logged in as the station's operator.
 */
public class VimPosContext implements PosContext {

    /**
     * Shared across calls, and replaced whenever create is called with a different client.
     */
    private static VimPosContext current = null;

    private final VimClient owner;
    private String storeId = "";
    private String cashierId = "";

    private VimPosContext(VimClient owner) {
        this.owner = owner;
    }

    /** The context of the client: the same one for each call. */
    static synchronized VimPosContext create(VimClient owner) {
        // Clients are compared by identity: only the very same client object reuses the instance,
        // and its login data then stay set.
        if (current == null || current.owner != owner) {
            current = new VimPosContext(owner);
        }
        return current;
    }

    public void setLoginData(String storeId, String cashierId) {
        this.storeId = storeId;
        this.cashierId = cashierId;
    }

    /** @throws javax.security.auth.login.FailedLoginException when no operator has the cashier's login */
    @Override
    public void login() throws Exception {
        DatabaseConfig db = MainApplication.getDatabaseConfig();
        Operator operator = new OperatorLogin(db.getUrl(), db.getUser(), db.getPassword(), PosCacheFactory.getInstance(),
                false).find(cashierId);
        MainApplication.getSessionManager().getOperatorContext().setCurrentOperator(operator);
        // The store id is only logged; the operator lookup uses the cashier id alone.
        owner.logger.log(Level.INFO, "Sklep " + storeId + ": zalogowano kasjera " + cashierId);
    }

    public VimPosContext getSession() {
        return this;
    }

    public Cashier getCashier() {
        return new Cashier(MainApplication.getSessionManager().getOperatorContext().getCurrentOperator());
    }

    /** The cashier logged in: number and name. */
    public static final class Cashier {

        private final Operator operator;

        Cashier(Operator operator) {
            this.operator = operator;
        }

        public int getNumber() {
            // The number is the operator's id converted through the cache.
            return PosCacheFactory.getInstance().toInt(operator.getId());
        }

        public String getName() {
            return operator.getUser(false).getName();
        }
    }
}
