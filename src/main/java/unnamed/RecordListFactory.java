/*
 * Static helpers that wrap the program's settings into sections for a module or a document list;
 * the class holds no state and cannot be instantiated.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.SettingsStore;

/**
 * The module contexts of the settings.
 */
public final class RecordListFactory {

    private RecordListFactory() {
    }

    /** The settings of the module: its section of the program's settings. */
    public static TerminalContext getContext(SettingsStore settings, String module) {
        return new TerminalContext(settings, module);
    }

    /** The settings of a document list, kept under its name and short name: section [name_shortName]. */
    public static SettingsSection getListConfig(SettingsFile settings, String name, String shortName) {
        // For example, name Receipts and shortName R give the section Receipts_R; every call
        // builds a new section object.
        return new SettingsSection(settings, name + "_" + shortName);
    }
}
