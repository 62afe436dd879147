/*
 * Delegates each action event to the frame's openSupplierReturnDocument without looking at the
 * event; the listener keeps nothing but the frame it was given.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Zwrot do dostawcy: opens the supplier return document view with its comment list.
 */
class EditSupplierReturnCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditSupplierReturnCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openSupplierReturnDocument();
    }
}
