package unnamed;

/**
 * Prints the card receipts left unprinted.
 */
public class PrintCardReceiptsTask implements Runnable {

    private final MainAppFrame frame;
    private final ProgressMonitor progress;

    public PrintCardReceiptsTask(MainAppFrame frame, ProgressMonitor progress) {
        this.frame = frame;
        this.progress = progress;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
