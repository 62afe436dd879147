/*
 * Passes each action event to openSafeInventoryDocument on the frame it was built with; the event
 * is left unread, so all triggers open the same view.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Rozliczenie sejfu: opens the safe settlement document view with its comment list.
 */
class EditSafeSettlementCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSafeSettlementCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSafeInventoryDocument();
    }
}
