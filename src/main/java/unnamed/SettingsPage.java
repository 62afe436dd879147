/*
 * Lets the settings view place a page, refresh its controls and apply it, reporting loyalty or
 * config failures.
 */
package unnamed;

import javax.swing.JPanel;

/** A page of the settings view: its panel, its controls' state, and its settings applied. */
public interface SettingsPage {

    JPanel getPanel();

    void updateEnabledState();

    void applySettings() throws LoyaltyException, ConfigException;
}
