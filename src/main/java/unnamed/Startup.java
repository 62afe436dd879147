/*
 * Reads the mode afresh from the settings file on every call; a value that matches no AppMode
 * constant exactly, case included, makes valueOf throw IllegalArgumentException.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.AppMode;

/**
 * How the program was started: its mode ([Application] Mode of the settings file).
 */
public class Startup {

    private final SettingsFile settings;

    public Startup(SettingsFile settings) {
        this.settings = settings;
    }

    /** [Application] Mode, an AppMode name (PcPos7 for the ordinary POS). */
    public AppMode getAppMode() {
        return AppMode.valueOf(settings.getString("Application", "Mode", "PcPos7"));
    }
}
