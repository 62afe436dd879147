package pl.com.galnolix.pcpos7.application.main;

import java.math.RoundingMode;

/**
 * The rounding of amounts in documents: scale and mode.
 */
public final class AppSettings {

    private AppSettings() {
    }

    /** The number of decimal places of rounded amounts. */
    public static int getRoundingScale() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static RoundingMode getRoundingMode() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
