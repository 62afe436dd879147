/*
 * On each action event the held frame's openReceiptRefundDocument runs; nothing of the event is
 * used, so every trigger of this listener leads to the same view.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Zwroty do paragonu: opens the receipt refund document view with its comment list.
 */
class EditReceiptReturnCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditReceiptReturnCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openReceiptRefundDocument();
    }
}
