/*
 * On any action event the frame's openVatInvoiceDocument is called; the event's source and command
 * are ignored, leaving all the work to the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Listy komentarzy > Faktury VAT: opens the VAT invoice document view with its comment list.
 */
class EditVatInvoiceCommentsAction implements ActionListener {

    final MainAppFrame frame;

    EditVatInvoiceCommentsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openVatInvoiceDocument();
    }
}
