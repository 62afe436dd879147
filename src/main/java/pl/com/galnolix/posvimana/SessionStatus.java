/*
 * Status-typed message reporting whether a cashier is logged in, with the cashier's number and
 * name; its wire name SessionStatus comes from the class name.
 */
package pl.com.galnolix.posvimana;

/** Whether a cashier is logged in, and who. */
public class SessionStatus extends VimanaMessage {

    public SessionStatus() {
        super(MessageType.Status);
    }

    /**
     * Sent as the text true or false.
     */
    public void setLoggedIn(boolean loggedIn) {
        put("loggedIn", loggedIn);
    }

    public void setCashierNumber(String cashierNumber) {
        put("cashierNumber", cashierNumber);
    }

    public void setCashierName(String cashierName) {
        put("cashierName", cashierName);
    }
}
