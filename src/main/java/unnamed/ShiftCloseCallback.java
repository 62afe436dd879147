/*
 * Ends the cashier's session and removes the frame's menu bar when a background shift close
 * completes, then reopens the start dialog if asked to.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Told when a cashier's shift closed in the background has been closed.
 */
public class ShiftCloseCallback {

    private final MainAppFrame frame;
    private final boolean showLogin;

    /** showLogin: the login is shown again once the shift is closed. */
    public ShiftCloseCallback(MainAppFrame frame, boolean showLogin) {
        this.frame = frame;
        this.showLogin = showLogin;
    }

    /** The shift is closed: the cashier's session ends, and the login shows when asked. */
    public void shiftClosed() {
        MainApplication.getSessionManager().close();
        // Clears the menu bar after the session is closed and before any login is shown.
        frame.setJMenuBar(null);
        if (showLogin) {
            frame.showStartDialog();
        }
    }
}
