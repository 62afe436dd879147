/*
 * Exits in order: closeInvoice(false), then closes the view, then refreshes the main view. An
 * InvoiceException skips the remaining steps without a message.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

class ExitButtonListener implements ActionListener {
	final AbstractInvoice owner;

	ExitButtonListener(AbstractInvoice owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			owner.closeInvoice(false);
			if (owner.invoice != null)
				owner.invoice.close();
			owner.invoice = null;
			MainApplication.getMainView().refresh();
		} catch (InvoiceException ex) {
		}
	}
}
