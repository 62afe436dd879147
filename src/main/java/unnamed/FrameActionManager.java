/*
 * Decides whether menu actions may run and routes keyboard input to one handler at a time. execute
 * and getState both use the MANAGER permission for every action, and they look up the main frame
 * each time they are called. setActiveHandler detaches the previous handler before attaching the
 * new one, so at most one handler from this manager is attached to the keyboard.
 */
package unnamed;

import pl.com.galnolix.keyboard.Keyboard;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * Runs the frame's actions: a menu action is the manager's, so it is available to an operator
 * with the MANAGER right. Also gives the keys to the view in front: its action handler is
 * attached to the keyboard while it is active.
 */
public class FrameActionManager implements MainApplication.ActionManager {

    private final Keyboard keyboard;
    /**
     * Null while no view holds the keys.
     */
    private ActionHandler activeHandler = null;

    public FrameActionManager(Keyboard keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * Whether the action may run: the operator has the right to it (a refusal is shown) and
     * confirms the confirmation text, when there is one.
     */
    @Override
    public boolean execute(Action action, String confirmation, ReceiptConfirmAction dialog) {
        MainAppFrame frame = AppConfig.getMainFrame();
        if (!frame.checkPermission(Permission.MANAGER, String.valueOf(action))) {
            return false;
        }
        // An empty confirmation skips the dialog; otherwise only a YES result lets the action run,
        // so any other answer refuses it.
        return confirmation.isEmpty() || frame.showConfirmDialog(String.valueOf(action), confirmation) == DialogResult.YES;
    }

    @Override
    public AvailabilityState getState(Action action) {
        return AppConfig.getMainFrame().getAvailability(Permission.MANAGER);
    }

    /** The keys go to the handler first, until it is cleared. */
    @Override
    public void setActiveHandler(ActionHandler handler) {
        // Detaching first stops two handlers from both receiving keys; passing the handler that is
        // already active detaches it and attaches it again.
        clearActiveHandler();
        activeHandler = handler;
        keyboard.attach(handler);
    }

    @Override
    public void clearActiveHandler() {
        // Once the handler is null, further calls do nothing.
        if (activeHandler != null) {
            keyboard.detach(activeHandler);
            activeHandler = null;
        }
    }
}
