/*
 * Tells the operator about the pending update, then exits the program.
 */
package unnamed;

/**
 * Closes the program on the event thread once a downloaded software update waits to be installed.
 */
public class AppCloseRunnable implements Runnable {

    private final MainAppFrame frame;

    public AppCloseRunnable(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        // The text comes from a static MainAppFrame field and is shown before exitProgram runs.
        frame.showInfo("", MainAppFrame.pendingMessage);
        frame.exitProgram(true);
    }
}
