/*
 * Forwards every button press to the invoice owner's editDueDays, without reading anything from
 * the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The payment-days button of the invoice panel.
 */
class DueDaysAction implements ActionListener {

    final AbstractInvoice owner;

    DueDaysAction(AbstractInvoice owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.editDueDays();
    }
}
