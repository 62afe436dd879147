/*
 * Keeps the logged-in operator in an OperatorContext and runs the main window's modal login
 * dialogs for unlocking and for changing the operator. Both lock methods first require a logged-in
 * operator and then build an OperatorLogin from the database config. They learn the dialog's
 * outcome through callbacks that set a one-element flag array, since a lambda can only capture
 * effectively final locals. close clears the operator, after which both lock methods throw
 * ConfigException until an operator is set in the context again.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.function.Consumer;
import java.util.logging.Level;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.ConfigException;
import unnamed.LoginDialog;
import unnamed.MainAppFrame;
import unnamed.Operator;
import unnamed.OperatorChangeException;
import unnamed.OperatorLogin;
import unnamed.PosCacheFactory;

/**
 * The operator's session: who is logged in, locking the session and changing the operator. A
 * locked session opens again only with the password of the operator logged in; an operator
 * change logs in another operator, or keeps the current one when cancelled.
 */
public class SessionManager {

    private final DatabaseConfig databaseConfig;
    private final AppLogger logger;
    /**
     * The single operator context of this manager. getOperatorContext hands out this same
     * instance, so changes made here are seen by whoever holds it.
     */
    private final OperatorContext operatorContext = new OperatorContext();

    public SessionManager(DatabaseConfig databaseConfig, AppLogger logger) {
        this.databaseConfig = databaseConfig;
        this.logger = logger;
    }

    public OperatorContext getOperatorContext() {
        return operatorContext;
    }

    /**
     * Locks the session: the main window shows the unlock dialog (modal) again and again until
     * the password of the operator logged in is given.
     *
     * @throws ConfigException when no operator is logged in
     */
    public void lock() throws ConfigException {
        Operator operator = loggedIn();
        logger.log(Level.INFO, "Sesja zablokowana");
        MainAppFrame frame = AppConfig.getMainFrame();
        boolean[] unlocked = {false};
        // The dialog is modal, so showDialog returns only when it closes. Until a successful login
        // sets the flag, the loop opens the dialog again.
        while (!unlocked[0]) {
            // The success callback ignores its argument and only sets the flag, and no cancel
            // callback is given.
            frame.showDialog(new LoginDialog(frame, accounts(frame), operator, same -> unlocked[0] = true, null), true);
        }
        logger.log(Level.INFO, "Sesja odblokowana");
    }

    /**
     * Locks the session for another operator's login. The operator who logs in becomes the
     * session's operator and is handed to onLogin.
     *
     * @throws ConfigException when no operator is logged in
     * @throws OperatorChangeException (cancelled) when the dialog closes without a login; the
     *         operator stays
     */
    public void lock(LockDialogCause cause, Consumer<Operator> onLogin) throws ConfigException, OperatorChangeException {
        loggedIn();
        logger.log(Level.INFO, "Blokada sesji: " + cause);
        MainAppFrame frame = AppConfig.getMainFrame();
        boolean[] changed = {false};
        frame.showDialog(new LoginDialog(frame, accounts(frame), null, operator -> {
            changed[0] = true;
            // The new operator is stored before onLogin runs, so the callback already sees it as
            // the current operator.
            operatorContext.setCurrentOperator(operator);
            onLogin.accept(operator);
        }, () -> logger.log(Level.INFO, "Zmiana operatora anulowana")), true);
        // Reached after the modal dialog closes. A cancel, or a close without a login, leaves the
        // flag false and the previous operator in place.
        if (!changed[0]) {
            throw new OperatorChangeException("Zmiana operatora przerwana", true);
        }
    }

    /** Ends the session of the operator logged in. */
    public void close() {
        if (operatorContext.getCurrentOperator() != null) {
            logger.log(Level.INFO, "Koniec sesji operatora " + operatorContext.getCurrentOperator().getUser(false).getName());
            operatorContext.setCurrentOperator(null);
        }
    }

    private Operator loggedIn() throws ConfigException {
        Operator operator = operatorContext.getCurrentOperator();
        if (operator == null) {
            throw new ConfigException("Żaden operator nie jest zalogowany", null);
        }
        return operator;
    }

    /** The operators' accounts; in the PC-Market exchange operators log in with their number there. */
    private OperatorLogin accounts(MainAppFrame frame) {
        return new OperatorLogin(databaseConfig.getUrl(), databaseConfig.getUser(), databaseConfig.getPassword(),
                PosCacheFactory.getInstance(), frame.usesPcm72Exchange());
    }
}
