/*
 * Listens to the payment-form combo and asks the invoice to rebuild its payment panel on each
 * change.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A change of the payment-form combo shows or hides the transfer rows of the invoice panel.
 */
class PaymentFormAction implements ActionListener {

    final AbstractInvoice owner;

    PaymentFormAction(AbstractInvoice owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.updatePaymentPanel();
    }
}
