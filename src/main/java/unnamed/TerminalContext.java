/*
 * Thin view of a SettingsStore scoped to one module name, which is passed as the section on every
 * read and write. getInt and getBoolean both read through getString with "" as the fallback and
 * then convert that text. A missing key therefore reaches them as "" and ends in their own
 * default. setValue writes straight through and lets SettingsException reach the caller.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.SettingsStore;

/**
 * The settings of a module (e.g. PetrolService, a self-checkout lane): the keys of the module's
 * section of the program's settings (table Konfig). A key that is missing or not of the kind asked
 * for gives the default.
 */
public class TerminalContext {

    private final SettingsStore settings;
    private final String module;

    public TerminalContext(SettingsStore settings, String module) {
        this.settings = settings;
        this.module = module;
    }

    public String getString(String key, String defaultValue) {
        try {
            return settings.getValue(module, key);
        } catch (SettingsException e) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        return ByteUtils.parseIntOrDefault(getString(key, ""), defaultValue);
    }

    /** true or 1 are true, false or 0 false (any case). */
    public boolean getBoolean(String key, boolean defaultValue) {
        // Surrounding blanks are trimmed, so " 1 " counts as true. Text such as "yes", or "" from
        // a missing key, matches neither branch and gives the default.
        String value = getString(key, "").trim();
        if (value.equalsIgnoreCase("true") || value.equals("1")) {
            return true;
        }
        if (value.equalsIgnoreCase("false") || value.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    /** Keeps the value of the key in the module's section. */
    public void setValue(String key, String value) throws SettingsException {
        settings.setValue(module, key, value);
    }
}
