/*
 * On a click, finds the window that holds the history panel's component and disposes it; nothing
 * happens while that component is not inside any window.
 */
package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Closes the receipt history: the window of its close button.
 */
class HistoryCloseListener implements ActionListener {

    final ReceiptHistoryPanel panel;

    HistoryCloseListener(ReceiptHistoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Window window = SwingUtilities.getWindowAncestor((Component) panel.getComponent());
        if (window != null) {
            window.dispose();
        }
    }
}
