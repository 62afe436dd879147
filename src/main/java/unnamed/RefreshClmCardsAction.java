/*
 * Passes the menu click straight to the frame's refreshDiscountCards; the event object is not
 * used, and the frame does all the work.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Odśwież karty rabatowe w CLPS z CLM: refreshes the discount cards.
 */
class RefreshClmCardsAction implements ActionListener {

    final MainAppFrame frame;

    RefreshClmCardsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.refreshDiscountCards();
    }
}
