package unnamed;

/**
 * Completion signal and progress sink of a long job: release when the job is done,
 * reportProgress and reportStatus while it runs.
 */
public interface Releasable {

    void release();

    void reportProgress(ProgressKind kind, int value);

    void reportStatus(String status);
}
