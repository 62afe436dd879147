/*
 * Hands every action event to the frame's openSafePayInDocument, ignoring the event; the listener
 * carries only the frame reference given to its constructor.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Wpłata do sejfu: opens the safe pay-in document view with its comment list.
 */
class EditSafeDepositCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSafeDepositCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSafePayInDocument();
    }
}
