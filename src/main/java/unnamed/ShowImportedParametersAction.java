/*
 * Forwards the menu click to the frame, which opens the editor; the listener keeps only the frame
 * reference it was built with and does no work itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Parametry importowane z PC-Market: opens the editor of the imported parameters.
 */
class ShowImportedParametersAction implements ActionListener {

    final MainAppFrame frame;

    ShowImportedParametersAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openExchangeImportEditor();
    }
}
