/*
 * Forwards the menu action to the frame's openInvoiceList, which opens and runs the list; the
 * event itself is not read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Lista faktur do paragonu: opens the invoice list.
 */
class ReceiptInvoiceListAction implements ActionListener {

    final MainAppFrame frame;

    ReceiptInvoiceListAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openInvoiceList();
    }
}
