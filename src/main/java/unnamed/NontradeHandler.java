/*
 * Decides whether the lane is in non-trade mode from a configuration flag and a marker file. The
 * file is checked at each query, so creating or deleting it switches the mode without a restart,
 * but only while the flag is on.
 */
package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

/**
 * The non-trade mode of the lane (NontradeMode): while the file {@code nontrade.on} is in the
 * directory NontradeDir, each transaction starts with the customer's card scanned (a purchase on
 * the card, not a sale).
 */
class NontradeHandler {

    private final AppLogger logger;
    private final Path marker;
    private final boolean enabled;

    NontradeHandler(AppLogger logger, String directory, boolean enabled) {
        this.logger = logger;
        // Only the path is built here. Whether the file exists is checked at every query.
        this.marker = Paths.get(directory, "nontrade.on");
        this.enabled = enabled;
    }

    void start() {
        // Logs at start-up whether the mode can be turned on, and by which file.
        logger.log(Level.INFO, "Tryb pozahandlowy: " + (enabled ? "włączany plikiem " + marker : "wyłączony"));
    }

    boolean isNontradeActive() {
        // Both are needed: with the flag off the file is ignored, and with it on, deleting the
        // file ends the mode.
        return enabled && Files.exists(marker);
    }
}
