package unnamed;

import javax.swing.JPanel;

/**
 * A panel at a side of the main window.
 */
public class SidePanel extends JPanel {
}
