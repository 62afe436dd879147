/*
 * Handles the menu item by asking the frame to open the pay-in and pay-out list; it keeps no state
 * beyond the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Lista wpłat i wypłat: opens the pay-in and pay-out list.
 */
class CashOperationListAction implements ActionListener {

    final MainAppFrame frame;

    CashOperationListAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openPaymentsList();
    }
}
