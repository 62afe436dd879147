/*
 * Writes each progress step to the log at FINE, e.g. step 3 of 10 as Postęp: 3/10.
 */
package unnamed;

import java.util.logging.Level;

/** Where a progress window of a station without a screen shows its progress: the log. */
public class LoggingProgressView {

    private final AppLogger logger;

    public LoggingProgressView(AppLogger logger) {
        this.logger = logger;
    }

    void show(int step, int steps) {
        logger.log(Level.FINE, "Postęp: " + step + "/" + steps);
    }
}
