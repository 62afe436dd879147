/*
 * Runs a CLM refresh of the discount cards by passing ClmRefresh the CARDS code and the localised
 * title from the message bundle; all the work and progress reporting happen there.
 */
package unnamed;

/**
 * Refreshes the discount cards in CLPS from CLM.
 */
public class TReceiveDiscountCardsActivity implements Runnable {

    private final MainAppFrame frame;
    private final ProgressMonitor progress;

    public TReceiveDiscountCardsActivity(MainAppFrame frame, ProgressMonitor progress) {
        this.frame = frame;
        this.progress = progress;
    }

    @Override
    public void run() {
        ClmRefresh.run(frame, progress, "CARDS", Messages2.getBundle().getString("TMainAppFrame.Karty_rabatowe"));
    }
}
