/*
 * Holds the main frame and, on any action event, calls its openReclamationDocument; the event's
 * source and command are not read, so one instance can serve several components.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Reklamacja: opens the complaint document view with its comment list.
 */
class EditComplaintCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditComplaintCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openReclamationDocument();
    }
}
