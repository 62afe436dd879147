/*
 * Opens the currency list editor when its menu item fires, keeping only the frame that does the
 * work; the event is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz walut: opens the currency list editor.
 */
class ShowCurrenciesAction implements ActionListener {

    final MainAppFrame frame;

    ShowCurrenciesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openCurrencyEditor();
    }
}
