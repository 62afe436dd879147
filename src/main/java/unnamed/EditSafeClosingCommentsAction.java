/*
 * Any action event calls openSafeCloseDocument on the main frame held here; the event object is
 * not examined, and the frame performs all of the opening.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Zamknięcie sejfu: opens the safe closing document view with its comment list.
 */
class EditSafeClosingCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSafeClosingCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSafeCloseDocument();
    }
}
