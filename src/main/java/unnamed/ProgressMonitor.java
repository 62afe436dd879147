package unnamed;

/**
 * The progress of work running on another thread.
 */
public interface ProgressMonitor {

    /**
     * Waits until the work has ended.
     *
     * @throws ProgressException when the work failed or was aborted
     */
    void await() throws ProgressException;

    /** Tells that the work has ended; called by the work's thread. */
    void finish();
}
