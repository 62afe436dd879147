/*
 * Keeps a thread-safe list of the extra user interfaces. register adds one, and unregister removes
 * its first occurrence.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The user interfaces of the station besides its screen. */
public class UiRegistry {

    /**
     * Copy-on-write lets registration run from any thread without locks, and every change copies
     * the list.
     */
    private final List<PosUserInterface> interfaces = new CopyOnWriteArrayList<>();

    public void register(PosUserInterface ui) {
        interfaces.add(ui);
    }

    public void unregister(PosUserInterface ui) {
        interfaces.remove(ui);
    }
}
