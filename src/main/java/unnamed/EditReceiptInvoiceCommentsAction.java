/*
 * Forwards any action event to the frame's openCustomerInvoiceDocument; the event's details are
 * never read, and the only state kept is the frame reference.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Faktury do paragonu: opens the receipt invoice document view with its comment list.
 */
class EditReceiptInvoiceCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditReceiptInvoiceCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openCustomerInvoiceDocument();
    }
}
