package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Lista faktur VAT: the VAT invoice list (the frame has none yet).
 */
class VatInvoiceListAction implements ActionListener {

    final MainAppFrame frame;

    VatInvoiceListAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
