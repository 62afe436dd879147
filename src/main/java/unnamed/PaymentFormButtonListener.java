/*
 * Moves focus to the payment form combo and then opens its drop-down list, so the following keys
 * act on that list.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PaymentFormButtonListener implements ActionListener {
	final AbstractInvoice owner;

	PaymentFormButtonListener(AbstractInvoice owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.formCombo.requestFocus();
		owner.formCombo.showPopup();
	}
}
