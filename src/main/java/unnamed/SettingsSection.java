/*
 * Binds a SettingsFile to one section name, so callers read keys without repeating it. Every
 * getter passes straight to the file, with the same defaults and the same case-insensitive
 * matching.
 */
package unnamed;

/**
 * The settings of one document list or card terminal (RecordListFactory.getListConfig): the keys
 * of one section of the settings file.
 */
public class SettingsSection {

    private final SettingsFile settings;
    /**
     * Matched without regard to case, like every section name of the file.
     */
    private final String section;

    public SettingsSection(SettingsFile settings, String section) {
        this.settings = settings;
        this.section = section;
    }

    public String getString(String key, String defaultValue) {
        return settings.getString(section, key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return settings.getInt(section, key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return settings.getBoolean(section, key, defaultValue);
    }
}
