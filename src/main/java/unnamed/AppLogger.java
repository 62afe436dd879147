/*
 * Logs through a java.util.logging Logger while naming the real caller: both log overloads end in
 * the three-argument one, which returns early below the logger's level and otherwise finds the
 * calling frame.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Module logger over java.util.logging. Records carry the class and method that called log, and
 * go to the handlers of the named logger and of its parents.
 */
public class AppLogger {

    final Logger logger;

    /**
     * The logger of the given java.util.logging name; a dotted name makes it a child of the
     * logger named by its prefix.
     */
    public AppLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void log(Level level, String message) {
        log(level, message, null);
    }

    public void log(Level level, String message, Throwable thrown) {
        if (!logger.isLoggable(level)) {
            return;
        }
        // Every frame of this class is skipped, so both overloads are passed over; the level check
        // above spares this walk when nothing would be logged.
        StackWalker.StackFrame caller = StackWalker.getInstance()
                .walk(frames -> frames.filter(f -> !f.getClassName().equals(AppLogger.class.getName()))
                        .findFirst())
                .orElseThrow();
        logger.logp(level, caller.getClassName(), caller.getMethodName(), message, thrown);
    }
}
