/*
 * Shows the pending message in an info window, then exits the program. The message is read from a
 * static field of MainAppFrame when the task runs.
 */
package unnamed;

/**
 * Closes the program on the event thread after a software update has been downloaded, when the settings ask for it.
 */
public class CloseAppTask implements Runnable {

    private final MainAppFrame frame;

    public CloseAppTask(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.showInfo("", MainAppFrame.pendingMessage);
        frame.exitProgram(true);
    }
}
