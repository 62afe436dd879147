/*
 * Runs a CLM refresh of the message codes by passing ClmRefresh the MESSAGECODES code and the
 * localised title; all the work and progress reporting happen there.
 */
package unnamed;

/**
 * Refreshes the message codes in CLPS from CLM.
 */
public class TReceiveMessageCodesActivity implements Runnable {

    private final MainAppFrame frame;
    private final ProgressMonitor progress;

    public TReceiveMessageCodesActivity(MainAppFrame frame, ProgressMonitor progress) {
        this.frame = frame;
        this.progress = progress;
    }

    @Override
    public void run() {
        ClmRefresh.run(frame, progress, "MESSAGECODES", Messages2.getBundle().getString("TMainAppFrame.Kody_wiadomosci"));
    }
}
