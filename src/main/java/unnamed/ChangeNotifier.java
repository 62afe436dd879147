/*
 * Single-method interface; the caller decides when notifyChange is invoked.
 */
package unnamed;

/**
 * Tells the listeners of some data that it has changed.
 */
public interface ChangeNotifier {

    void notifyChange();
}
