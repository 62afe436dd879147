/*
 * Keeps one login state per payment UI owner and signs a cashier in with it. login(String, String)
 * stores the pair and calls login(), which checks it against the database and sets the operator on
 * the session. Failures are not thrown from the two-argument call; they are recorded as a text key
 * that getErrorKey returns.
 */
package unnamed;

import javax.security.auth.login.FailedLoginException;

import pl.com.galnolix.pcpos7.application.main.DatabaseConfig;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosContext;

/**
 * The login of the lane's cashier: the login and password the lane signs on with are checked
 * against the operators, and the operator becomes the station's. A refusal leaves the key of its
 * text (UiTexts TUiPosNCR.*).
 */
class PosLoginState implements PosContext {

    /**
     * Shared by all callers; only one state exists at a time.
     */
    private static PosLoginState current = null;

    private final NcrCardPaymentUi owner;
    private String login = null;
    private String password = null;
    private String errorKey = null;

    private PosLoginState(NcrCardPaymentUi owner) {
        this.owner = owner;
    }

    /** The login state of the lane: the same one for each call. */
    static synchronized PosLoginState create(NcrCardPaymentUi owner) {
        // A call with another owner replaces the held state and drops the earlier owner's
        // credentials and error key; the same owner gets the same instance back.
        if (current == null || current.owner != owner) {
            current = new PosLoginState(owner);
        }
        return current;
    }

    void login(String login, String password) {
        // The pair is kept in fields because login() takes no arguments and reads them from there;
        // it stays after a failure, so a later login() tries the same pair again.
        this.login = login;
        this.password = password;
        try {
            // Order matters: errorKey is cleared only after login() returns, so a thrown failure
            // skips the clearing and its catch sets the matching key instead.
            login();
            errorKey = null;
        } catch (FailedLoginException e) {
            errorKey = "Nieprawidlowy_login_lub_haslo";
        } catch (DbConnectionException e) {
            errorKey = "Blad_logowania";
        }
    }

    /** Logs in the cashier of the last login given. */
    @Override
    public void login() throws FailedLoginException, DbConnectionException {
        DatabaseConfig db = MainApplication.getDatabaseConfig();
        Operator operator = new OperatorLogin(db.getUrl(), db.getUser(), db.getPassword(), PosCacheFactory.getInstance(),
                false).login(login, password);
        // Reached only when the check returns an operator; a FailedLoginException or
        // DbConnectionException leaves the session's current operator unchanged.
        MainApplication.getSessionManager().getOperatorContext().setCurrentOperator(operator);
    }

    /** The key of the last refusal's text, or null after a login that went well. */
    String getErrorKey() {
        return errorKey;
    }
}
