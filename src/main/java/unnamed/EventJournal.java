/*
 * Writes each event as one INFO line of the given logger, with the system name in brackets in
 * front: system S and event e give "[S] e".
 */
package unnamed;

import java.util.logging.Level;

/** The journal of a loyalty system's events: the log, under the system's name. */
public class EventJournal {

    private final String system;
    private final AppLogger logger;

    public EventJournal(String system, AppLogger logger) {
        this.system = system;
        this.logger = logger;
    }

    public void record(String event) {
        logger.log(Level.INFO, "[" + system + "] " + event);
    }
}
