/*
 * Polls a PetrolServer on a daemon thread named Best for as long as at least one MainWindow is
 * registered. Changes in each dispenser's state line become start and end events posted to every
 * window. addListener and the watch loop share the listeners list and the watch field under this
 * object's monitor. The thread starts with the first window and exits on the first pass that finds
 * none. The per-dispenser states map is read and written only by that thread.
 */
package unnamed;

import java.awt.EventQueue;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.MainWindow;

/**
 * The fuel-site controller's watch of the dispensers (PetrolServer): while windows are registered
 * with it, it reads the dispensers' state every few seconds and tells the windows, on the event
 * thread, of a fuelling's start (an idle dispenser has a fuelling, FUELLED or TAKEN onto a
 * receipt) and its end (the fuelling is settled and the dispenser idle again).
 */
public class Best {

    private final PetrolServer server;
    private final int refreshSeconds;
    private final List<MainWindow> listeners = new CopyOnWriteArrayList<>();
    /**
     * The last state seen for each dispenser, keyed by the text after "DISPENSER " up to the first
     * '|'.
     */
    private final Map<String, String> states = new HashMap<>();
    /**
     * Non-null while a watch thread is running. It is set and cleared under this object's lock.
     */
    private Thread watch = null;

    public Best(PetrolServer server, int refreshSeconds) {
        this.server = server;
        this.refreshSeconds = refreshSeconds;
    }

    /** Registers the window; the first one starts the watch. */
    public synchronized void addListener(MainWindow window) {
        listeners.add(window);
        // A window added while the thread sleeps reuses that thread, because watch is cleared only
        // when the thread itself finds no listeners.
        if (watch == null) {
            watch = new Thread(this::watch, "Best");
            watch.setDaemon(true);
            watch.start();
        }
    }

    /** Unregisters the window; once none is left, the watch ends. */
    public synchronized void removeListener(MainWindow window) {
        // The thread is not stopped here. It notices the empty list on its next pass, which can be
        // up to refreshSeconds later.
        listeners.remove(window);
    }

    private void watch() {
        while (true) {
            // The check and the clearing of watch happen under the lock. An addListener racing
            // with the exit either is seen here, or runs after watch is null and starts a fresh
            // thread.
            synchronized (this) {
                if (listeners.isEmpty()) {
                    watch = null;
                    return;
                }
            }
            try {
                // A failed read is logged at INFO and skipped. The loop still sleeps and tries
                // again on the next pass.
                read(server.readState());
            } catch (StationStateException e) {
                MainApplication.getLogger().log(Level.INFO, "Stan dystrybutorów", e);
            }
            try {
                // The long multiplication keeps a large refreshSeconds from overflowing int; 5
                // gives 5000 ms. With 0 the loop polls without pause.
                Thread.sleep(refreshSeconds * 1000L);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the loop.
                return;
            }
        }
    }

    /** Compares the dispensers' lines (DISPENSER n|state|...) with their last reading. */
    private void read(List<String> lines) {
        for (String line : lines) {
            if (!line.startsWith("DISPENSER ")) {
                continue;
            }
            // For example, "DISPENSER 3|TAKEN|x" gives fields[0] "3" and fields[1] "TAKEN".
            String[] fields = line.substring("DISPENSER ".length()).split("\\|");
            // put returns the previous state, or null the first time a dispenser is seen, so a
            // dispenser's first reading never fires an event.
            String was = states.put(fields[0], fields[1]);
            boolean fuelling = fields[1].equals("FUELLED") || fields[1].equals("TAKEN");
            // Only IDLE to FUELLED or TAKEN fires a start, and only FUELLED or TAKEN to IDLE fires
            // an end. FUELLED to TAKEN, or any other change, fires nothing.
            if ("IDLE".equals(was) && fuelling) {
                tell(PetrolTankEvent.st_PetrolTankStart);
            } else if (("FUELLED".equals(was) || "TAKEN".equals(was)) && fields[1].equals("IDLE")) {
                tell(PetrolTankEvent.st_PetrolTankEnd);
            }
        }
    }

    private void tell(PetrolTankEvent event) {
        for (MainWindow window : listeners) {
            // Each window is called on the event thread, one task per window. The event says
            // nothing about which dispenser changed.
            EventQueue.invokeLater(() -> window.onPetrolTankEvent(event));
        }
    }
}
