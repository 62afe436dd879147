/*
 * Callback interface whose listeners receive the new value each time the value they watch changes.
 */
package unnamed;

import java.util.EventListener;

/** Told the new value of what it listens to (a client chosen or edited, a warranty, an item chosen). */
public interface ValueListener<T> extends EventListener {

    void valueChanged(T value);
}
