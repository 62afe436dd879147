/*
 * Runs a CLM refresh of the maximum discount by passing ClmRefresh the MAXDISCOUNT code and the
 * localised title; all the work and progress reporting happen there.
 */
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
        ClmRefresh.run(frame, progress, "MAXDISCOUNT", Messages2.getBundle().getString("TMainAppFrame.Maksymalny_rabat"));
    }
}
