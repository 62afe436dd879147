/*
 * Each action event calls the held frame's openInternalIssueDocument; neither the event's source
 * nor its command string is consulted, so all triggers behave alike.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Wydanie wewnętrzne: opens the internal issue document view with its comment list.
 */
class EditInternalReleaseCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditInternalReleaseCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openInternalIssueDocument();
    }
}
