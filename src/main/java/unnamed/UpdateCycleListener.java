/*
 * No-argument callback for the end of a refresh cycle.
 */
package unnamed;

/**
 * Told when the background refresh has read the changes of all its caches.
 */
public interface UpdateCycleListener {

    void onCycleFinished();
}
