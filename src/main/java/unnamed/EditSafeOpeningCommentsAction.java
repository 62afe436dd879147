/*
 * Each action event runs the frame's openSafeOpenDocument; the event's source and command are not
 * read, so the listener acts the same for any trigger.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Otwarcie sejfu: opens the safe opening document view with its comment list.
 */
class EditSafeOpeningCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSafeOpeningCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSafeOpenDocument();
    }
}
