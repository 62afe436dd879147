package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Lista zwrotów do paragonów: the receipt return list (the frame has none yet).
 */
class ReceiptReturnListAction implements ActionListener {

    final MainAppFrame frame;

    ReceiptReturnListAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
