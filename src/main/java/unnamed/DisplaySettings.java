/*
 * Reads the main window's size from two integers in the Display section of the settings file.
 */
package unnamed;

import java.awt.Dimension;

/**
 * The size of the main window ([Display] WindowWidth and WindowHeight of the settings file).
 */
public class DisplaySettings {

    private final SettingsFile settings;

    public DisplaySettings(SettingsFile settings) {
        this.settings = settings;
    }

    /** The window's size, or null when either side is not above 0: the window fills the screen. */
    public Dimension getWindowSize() {
        int width = settings.getInt("Display", "WindowWidth", 0);
        int height = settings.getInt("Display", "WindowHeight", 0);
        // Missing keys read as 0, so 1024 by 0, for example, gives null, the same as no setting at
        // all.
        return width > 0 && height > 0 ? new Dimension(width, height) : null;
    }
}
