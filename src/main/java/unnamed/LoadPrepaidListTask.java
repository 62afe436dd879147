package unnamed;

/**
 * Loads the prepaid top-up codes.
 */
public class LoadPrepaidListTask implements Runnable {

    private final MainAppFrame frame;
    private final PrepaidService service;
    private final ProgressMonitor progress;
    private final MainAppFrame owner;

    public LoadPrepaidListTask(MainAppFrame frame, PrepaidService service, ProgressMonitor progress, MainAppFrame owner) {
        this.frame = frame;
        this.service = service;
        this.progress = progress;
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
