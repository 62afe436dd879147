/*
 * A one-step listener: any action event invokes openKitchenOrderDocument on the frame it holds,
 * and the event object plays no part in what happens.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Zamówienie kuchenne: opens the kitchen order document view with its comment list.
 */
class EditKitchenOrderCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditKitchenOrderCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openKitchenOrderDocument();
    }
}
