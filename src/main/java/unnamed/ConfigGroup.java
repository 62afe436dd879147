/*
 * Holds the section name under which the loyalty settings are stored in the Konfig table.
 */
package unnamed;

/** Sections of the settings the back office shares with the station (Konfig). */
final class ConfigGroup {

    static final String LOYALTY = "Lojalnosc";

    private ConfigGroup() {
    }
}
