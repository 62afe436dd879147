/*
 * The single instance writes each event as one INFO line of the application's logger, with its
 * category and type. The text follows a colon only when it is not empty. It must not be null,
 * since isEmpty is called on it.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The event journal of the program: each event goes to the program's log with its area and kind.
 */
public enum EventLog {
    INSTANCE;

    public void record(EventCategory category, EventType type, String text) {
        MainApplication.getLogger().log(Level.INFO, "Zdarzenie " + category + " " + type + (text.isEmpty() ? "" : ": " + text));
    }
}
