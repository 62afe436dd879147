/*
 * Every action event reaching this listener calls the frame's openSafePayOutDocument; the event
 * object is ignored, and the frame reference is the only state held.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Wypłata z sejfu: opens the safe pay-out document view with its comment list.
 */
class EditSafeWithdrawalCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSafeWithdrawalCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSafePayOutDocument();
    }
}
