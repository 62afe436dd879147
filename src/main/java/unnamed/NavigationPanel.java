package unnamed;

/**
 * Sends the stored receipts to the head office in the background, on a daemon thread of its own,
 * until it is closed.
 */
public class NavigationPanel implements Runnable {

    private final MainAppFrame frame;

    public NavigationPanel(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Stops the work. */
    public void close() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
