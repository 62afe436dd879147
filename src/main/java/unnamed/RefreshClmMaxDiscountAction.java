/*
 * Passes the menu click straight to the frame's refreshMaxDiscount; the event object is not used,
 * and the frame carries out the whole refresh.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Odśwież maksymalny rabat w CLPS z CLM: refreshes the maximum discount.
 */
class RefreshClmMaxDiscountAction implements ActionListener {

    final MainAppFrame frame;

    RefreshClmMaxDiscountAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.refreshMaxDiscount();
    }
}
