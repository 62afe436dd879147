package unnamed;

/**
 * Refreshes the maximum discount in CLPS from CLM.
 */
public class TReceiveMaxDiscountActivity implements Runnable {

    private final MainAppFrame frame;
    private final ProgressMonitor progress;

    public TReceiveMaxDiscountActivity(MainAppFrame frame, ProgressMonitor progress) {
        this.frame = frame;
        this.progress = progress;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
