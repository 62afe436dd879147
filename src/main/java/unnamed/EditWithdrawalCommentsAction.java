/*
 * Each action event calls openPayOutDocument on the held frame; the event object is not used, and
 * the frame handles opening the view and its list.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Wypłaty: opens the pay-out document view with its comment list.
 */
class EditWithdrawalCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditWithdrawalCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openPayOutDocument();
    }
}
