/*
 * Builds the start-up login dialog, wiring it to the database credentials from the application
 * configuration and to the session's operator context.
 */
package unnamed;

import javax.swing.SwingUtilities;

import pl.com.galnolix.pcpos7.application.main.DatabaseConfig;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.OperatorContext;

/**
 * The dialog shown when the program starts.
 */
public final class StartDialogs {

    private StartDialogs() {
    }

    /**
     * The operator login of the start: a login makes the operator the session's current one and
     * shows the frame to it, and a cancel ends the program.
     *
     * @param pcm72 whether the data is exchanged with PC-Market, whose operators log in with their
     *        number there
     */
    public static LoginDialog create(MainAppFrame frame, PosCache cache, boolean pcm72) {
        DatabaseConfig database = MainApplication.getDatabaseConfig();
        // Operator accounts are checked with the configured URL, user and password, together with
        // the cache and the exchange flag.
        OperatorLogin accounts = new OperatorLogin(database.getUrl(), database.getUser(), database.getPassword(),
                cache, pcm72);
        OperatorContext session = MainApplication.getSessionManager().getOperatorContext();
        OperatorChangeHandler shown = new OperatorChangeHandler(frame);
        return new LoginDialog(frame, accounts, null, operator -> {
            // The operator is made current before the frame handler runs, so the handler already
            // finds the new operator in the context; a cancel instead calls exitProgram with true.
            session.setCurrentOperator(operator);
            // after the login window has closed
            SwingUtilities.invokeLater(() -> shown.accept(operator));
        }, () -> frame.exitProgram(true));
    }
}
