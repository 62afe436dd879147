/*
 * Runs a CLM refresh of the discount rules by passing ClmRefresh the RULES code and the localised
 * title; all the work and progress reporting happen there.
 */
package unnamed;

/**
 * Refreshes the discount rules in CLPS from CLM.
 */
public class TReceiveRuleActivity implements Runnable {

    private final MainAppFrame frame;
    private final ProgressMonitor progress;

    public TReceiveRuleActivity(MainAppFrame frame, ProgressMonitor progress) {
        this.frame = frame;
        this.progress = progress;
    }

    @Override
    public void run() {
        ClmRefresh.run(frame, progress, "RULES", Messages2.getBundle().getString("TMainAppFrame.Reguly_rabatowe"));
    }
}
