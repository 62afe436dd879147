package unnamed;

/**
 * The progress of work running on another thread.
 */
public interface ProgressMonitor extends Releasable {

    /**
     * Waits until the work has ended.
     *
     * @throws ProgressException when the work failed or was aborted
     */
    void await() throws ProgressException;

    /** Tells that the work has ended; called by the work's thread. */
    void finish();

    /**
     * Waits on the calling thread (not the event thread) until the work has ended.
     *
     * @throws ProgressException when the work failed (fatal) or was aborted
     */
    void lock() throws ProgressException;
}
