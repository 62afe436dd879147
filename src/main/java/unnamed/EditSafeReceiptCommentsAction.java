/*
 * A listener bound to one frame: every action event calls that frame's openSafeAcceptanceDocument,
 * and the event itself is neither inspected nor passed on.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Przyjęcie do sejfu: opens the safe acceptance document view with its comment list.
 */
class EditSafeReceiptCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSafeReceiptCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSafeAcceptanceDocument();
    }
}
