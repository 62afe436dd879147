/*
 * Sends each data-exchange event to every registered ExportObserver, in the order they registered.
 * Messages and errors are logged first, at INFO and WARNING, and then reach observers with the
 * error flag false or true. The import start and end and the gastronomy-sets notice reach
 * observers only and are not logged.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Tells the observers of the data exchange its events, and logs them.
 */
public class EventDispatcher {

    private final AppLogger logger;
    /**
     * With a copy-on-write list, an observer can be added or removed while a dispatch loop runs;
     * each loop walks the snapshot taken when it began.
     */
    private final CopyOnWriteArrayList<ExportObserver> observers = new CopyOnWriteArrayList<>();

    public EventDispatcher(AppLogger logger) {
        this.logger = logger;
    }

    public void addListener(ExportObserver observer) {
        // An observer registered twice is kept once, so it never hears one event twice.
        observers.addIfAbsent(observer);
    }

    public void removeListener(ExportObserver observer) {
        observers.remove(observer);
    }

    public void showMessage(String message) {
        logger.log(Level.INFO, message);
        for (ExportObserver observer : observers) {
            observer.onMessage(message, false);
        }
    }

    public void showError(String message) {
        logger.log(Level.WARNING, message);
        for (ExportObserver observer : observers) {
            observer.onMessage(message, true);
        }
    }

    public void beginImport() {
        for (ExportObserver observer : observers) {
            observer.onImport(true);
        }
    }

    public void endImport() {
        for (ExportObserver observer : observers) {
            observer.onImport(false);
        }
    }

    public void onGastroSetsImported() {
        for (ExportObserver observer : observers) {
            observer.onGastroSetsImported();
        }
    }
}
