/*
 * Clears the current operator in the session manager's operator context by setting it to null;
 * running it twice has the same effect.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/** Run at the end of the remote peer's session: its cashier logs out. */
class StateTask implements Runnable {

    @Override
    public void run() {
        MainApplication.getSessionManager().getOperatorContext().setCurrentOperator(null);
    }
}
