/*
 * Forwards the menu action to the frame's invoiceToReceipt, which carries out the whole flow; the
 * event itself is not read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Faktura do paragonu: issues an invoice for a receipt.
 */
class ReceiptInvoiceAction implements ActionListener {

    final MainAppFrame frame;

    ReceiptInvoiceAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.invoiceToReceipt();
    }
}
