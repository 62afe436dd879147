/*
 * Any action event on this listener shows the frame's settings through showSettings; the listener
 * keeps no state besides the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Lokalne parametry programu: opens the local settings view.
 */
class EditLocalParametersAction implements ActionListener {

    final MainAppFrame frame;

    EditLocalParametersAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showSettings();
    }
}
