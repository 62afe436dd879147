/*
 * Opens the assortment list editor when its menu item fires, keeping only the frame that does the
 * work; the event itself is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz asortymentów: opens the assortment list editor.
 */
class ShowAssortmentsAction implements ActionListener {

    final MainAppFrame frame;

    ShowAssortmentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openAssortmentEditor();
    }
}
