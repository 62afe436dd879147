/*
 * Has one constant, ALL, so the full settings are the only choice.
 */
package unnamed;

/**
 * Which part of the settings the settings view opens.
 */
public enum SettingsScope {
    ALL
}
