/*
 * A Runnable for the Swing event thread that shows the frame's static pendingMessage as an
 * information message with an empty title.
 */
package unnamed;

/**
 * Tells the user on the event thread that a software update has been downloaded and the program stays open.
 */
public class OpenAppTask implements Runnable {

    private final MainAppFrame frame;

    public OpenAppTask(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.showInfo("", MainAppFrame.pendingMessage);
    }
}
