/*
 * Every action event calls the frame's openWasteDocument; the event is ignored, so any component
 * this listener is added to opens the same view.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Strata: opens the loss document view with its comment list.
 */
class EditLossCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditLossCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openWasteDocument();
    }
}
