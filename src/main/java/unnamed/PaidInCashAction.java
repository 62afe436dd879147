/*
 * Forwards every press of the button to the invoice's editPaidInCash, ignoring the event's
 * details; it holds only the owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The paid-at-the-till button of the invoice panel.
 */
class PaidInCashAction implements ActionListener {

    final AbstractInvoice owner;

    PaidInCashAction(AbstractInvoice owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.editPaidInCash();
    }
}
