/*
 * Hands a menu click straight to the frame's receipt printing; the listener keeps no state of its
 * own, and every click prints again.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Wydruk zaległych pokwitowań kart płatniczych: prints the pending card receipts.
 */
class PendingCardReceiptsPrintAction implements ActionListener {

    /**
     * The frame whose printCollectedCardReceipts runs on each click.
     */
    final MainAppFrame frame;

    PendingCardReceiptsPrintAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.printCollectedCardReceipts();
    }
}
