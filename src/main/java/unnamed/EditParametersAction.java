/*
 * A click only calls the frame's checkConfigImport; opening the settings after the checks is left
 * to that method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Parametry programu: opens the program settings, after the configuration import checks.
 */
class EditParametersAction implements ActionListener {

    final MainAppFrame frame;

    EditParametersAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.checkConfigImport();
    }
}
