/*
 * A thin menu listener: any action event triggers the frame's openExternalDeliveryDocument with
 * the event's source and command left unread, so the frame alone decides what opens.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Dostawa zewnętrzna: opens the external delivery document view with its comment list.
 */
class EditExternalDeliveryCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditExternalDeliveryCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openExternalDeliveryDocument();
    }
}
