/*
 * Passes every action event to openInternalOrderDocument on the main frame; the listener reads
 * nothing from the event and holds nothing but that frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Zamówienie wewnętrzne: opens the internal order document view with its comment list.
 */
class EditInternalOrderCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditInternalOrderCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openInternalOrderDocument();
    }
}
