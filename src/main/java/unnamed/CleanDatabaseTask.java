package unnamed;

/**
 * The database cleanup: a backup before, the removal of old documents and a backup after.
 */
public class CleanDatabaseTask implements Runnable {

    private final MainAppFrame frame;
    private final CashierUser progress;
    private final CleanDatabaseSettings settings;

    public CleanDatabaseTask(MainAppFrame frame, CashierUser progress, CleanDatabaseSettings settings) {
        this.frame = frame;
        this.progress = progress;
        this.settings = settings;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isBackupBeforeDone() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isCleaned() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public boolean isBackupAfterDone() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
