/*
 * Callback with one method, onDataChanged, which is called after data the implementer shows or
 * uses has changed.
 */
package unnamed;

/**
 * Told when data it shows or uses has changed.
 */
public interface DataChangeListener {

    void onDataChanged();
}
