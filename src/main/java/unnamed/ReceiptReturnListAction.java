/*
 * Opens the main window's receipt list with the returns title and the type filter "8"; the action
 * keeps only the frame it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Lista zwrotów do paragonów: the receipt return list (the list of the sale documents of type 8).
 */
class ReceiptReturnListAction implements ActionListener {

    final MainAppFrame frame;

    ReceiptReturnListAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openReceiptList("Lista zwrotów do paragonów", "8");
    }
}
