/*
 * Reads the rounding settings from the program's parameters on every call, falling back to 2
 * places and HALF_UP when a setting is absent.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.math.RoundingMode;

/**
 * The rounding of amounts in documents: scale and mode ([Receipt] RoundingScale, default 2 places;
 * RoundingMode, a java.math.RoundingMode name, default HALF_UP).
 */
public final class AppSettings {

    private AppSettings() {
    }

    /** The number of decimal places of rounded amounts. */
    public static int getRoundingScale() {
        return MainApplication.getParams().getInt("Receipt", "RoundingScale", 2);
    }

    public static RoundingMode getRoundingMode() {
        // valueOf needs an exact constant name, so a setting such as "half_up" throws
        // IllegalArgumentException.
        return RoundingMode.valueOf(MainApplication.getParams().getString("Receipt", "RoundingMode", "HALF_UP"));
    }
}
