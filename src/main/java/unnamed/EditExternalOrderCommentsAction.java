/*
 * Delegates every action event to the frame's openExternalOrderDocument; nothing from the event is
 * read, and the listener holds no state besides the frame reference.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Zamówienie zewnętrzne: opens the external order document view with its comment list.
 */
class EditExternalOrderCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditExternalOrderCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openExternalOrderDocument();
    }
}
