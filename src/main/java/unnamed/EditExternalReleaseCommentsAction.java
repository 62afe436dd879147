/*
 * Any click reaching this listener calls openExternalIssueDocument on the held frame; the event is
 * not inspected, so the same instance may be shared by several components.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Wydanie zewnętrzne: opens the external issue document view with its comment list.
 */
class EditExternalReleaseCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditExternalReleaseCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openExternalIssueDocument();
    }
}
