/*
 * Contract between a long job and whoever waits on it: progress, status and reports arrive while
 * the job runs, and release comes at its end.
 */
package unnamed;

/**
 * Completion signal and progress sink of a long job: release when the job is done,
 * reportProgress, reportStatus and report while it runs.
 */
public interface Releasable {

    void release();

    void reportProgress(ProgressKind kind, int value);

    void reportStatus(String status);

    /** A message of the level, e.g. the error that ended the job. */
    void report(ReportLevel level, String message);
}
