/*
 * Routes every action event to the frame's openInternalDeliveryDocument without reading the event,
 * so the frame method is the one place to change what this menu item opens.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Dostawa wewnętrzna: opens the internal delivery document view with its comment list.
 */
class EditInternalDeliveryCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditInternalDeliveryCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openInternalDeliveryDocument();
    }
}
