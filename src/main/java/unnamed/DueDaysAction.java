package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The payment-days button of the invoice panel.
 */
class DueDaysAction implements ActionListener {

    final InvoicePanel owner;

    DueDaysAction(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.editDueDays();
    }
}
