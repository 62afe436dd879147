/*
 * On any action event the frame's openDomesticReleaseDocument is called; the event itself is
 * unused, and the listener keeps only the frame it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Rozchód wewnętrzny: opens the internal consumption document view with its comment list.
 */
class EditInternalIssueCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditInternalIssueCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openDomesticReleaseDocument();
    }
}
