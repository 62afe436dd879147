/*
 * Supplies a title, a main panel and a button panel.
 */
package unnamed;

import javax.swing.JPanel;

public interface ReportPanelProvider {

    String getTitle();

    JPanel getMainPanel();

    JPanel getButtonPanel();
}
