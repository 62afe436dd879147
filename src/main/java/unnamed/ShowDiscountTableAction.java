package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Karty rabatowe > Tabela rabatów: the discount table (the frame has no editor for it yet).
 */
class ShowDiscountTableAction implements ActionListener {

    final MainAppFrame frame;

    ShowDiscountTableAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
