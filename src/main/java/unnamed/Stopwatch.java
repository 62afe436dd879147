/*
 * Adds up elapsed time across start/stop runs in nanoseconds and reports it in whole milliseconds.
 * getElapsed reads the total without stopping the watch.
 */
package unnamed;

/**
 * Measures elapsed time over one or more start/stop runs; the runs add up. Made by
 * ChangeSetFactory.createStopwatch.
 */
public final class Stopwatch {

    private long elapsedNanos;
    private long startedAt;
    private boolean running;

    Stopwatch() {
    }

    /** Starts a run; does nothing while already running. */
    public void start() {
        if (!running) {
            startedAt = System.nanoTime();
            running = true;
        }
    }

    /** Ends the current run; does nothing while stopped. */
    public void stop() {
        if (running) {
            // Only a closed run is added to the total, and the running flag drops right after, so
            // a repeated stop cannot count a run twice.
            elapsedNanos += System.nanoTime() - startedAt;
            running = false;
        }
    }

    /** Total milliseconds of all runs, including the current one up to now. */
    public long getElapsed() {
        long nanos = elapsedNanos;
        if (running) {
            nanos += System.nanoTime() - startedAt;
        }
        // Integer division truncates: runs of 1.5 ms and 2.7 ms (4.2 ms in all) report 4.
        return nanos / 1_000_000L;
    }
}
