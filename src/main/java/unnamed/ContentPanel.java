package unnamed;

import javax.swing.JPanel;

/**
 * A panel that the main window opens as a dialog of its own.
 */
public class ContentPanel extends JPanel {
}
