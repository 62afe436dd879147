/*
 * Opens the card format editor when its menu item fires, keeping only the frame that does the
 * work; the event itself is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Karty rabatowe > Wykaz formatów kart: opens the card format editor.
 */
class ShowCardFormatsAction implements ActionListener {

    final MainAppFrame frame;

    ShowCardFormatsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openCardFormatEditor();
    }
}
