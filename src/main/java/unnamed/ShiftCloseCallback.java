package unnamed;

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
}
