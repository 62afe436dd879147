/*
 * Menu action that, when fired, asks the main frame to open its receipt list with a fixed title
 * and the document type code "31". It keeps no state besides the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Lista faktur VAT: the VAT invoice list (the list of the sale documents of type 31).
 */
class VatInvoiceListAction implements ActionListener {

    final MainAppFrame frame;

    VatInvoiceListAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openReceiptList("Lista faktur VAT", "31");
    }
}
