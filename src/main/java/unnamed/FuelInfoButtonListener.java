/*
 * Forwards each click on the fuel info button, which also serves as payerButton, to showFuelInfo.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FuelInfoButtonListener implements ActionListener {
	final AbstractInvoice owner;

	FuelInfoButtonListener(AbstractInvoice owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showFuelInfo();
	}
}
