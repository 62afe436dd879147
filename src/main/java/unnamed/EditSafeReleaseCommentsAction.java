/*
 * Any action event leads straight to the frame's openSafeReleaseDocument; no part of the event is
 * used, and the frame method does the opening.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Wydanie z sejfu: opens the safe release document view with its comment list.
 */
class EditSafeReleaseCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSafeReleaseCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSafeReleaseDocument();
    }
}
