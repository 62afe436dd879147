/*
 * Lets a caller mark list entries, by index, as still being worked on or done.
 */
package unnamed;

/**
 * Keeps which entries of a list are still being worked on.
 */
public interface ProgressTracker {

    void setActive(int index, boolean active);
}
