/*
 * A timer listener that asks the frame to lock the session once the idle time has run out, but
 * only if the frame is idle at that moment.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Locks the session when the idle time has passed: only while an operator is logged in, the
 * window is shown, no document is open in a tab and no modal dialog (e.g. the unlock dialog
 * itself) is up.
 */
public class IdleTimeoutHandler implements ActionListener {

    private final MainAppFrame frame;

    public IdleTimeoutHandler(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All four checks are made when the timer fires, not when it was started. An open tab or
        // dialog at that moment therefore stops the lock, and the operator lookup runs only once
        // the frame checks pass.
        if (frame.isShowing() && frame.modalDialog == null && frame.getTabCount() == 0
                && MainApplication.getSessionManager().getOperatorContext().getCurrentOperator() != null) {
            frame.lockSessionWithOptions(true);
        }
    }
}
