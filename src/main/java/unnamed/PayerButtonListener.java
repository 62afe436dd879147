/*
 * Opens the owner's payer dialog on every click of the payer select button, in edit mode as well.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PayerButtonListener implements ActionListener {
	final AbstractInvoice owner;

	PayerButtonListener(AbstractInvoice owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.openPayerDialog();
	}

}
