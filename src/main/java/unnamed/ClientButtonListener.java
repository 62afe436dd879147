/*
 * Routes a click on the client button to editClient in edit mode and to openClientDialog
 * otherwise.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClientButtonListener implements ActionListener {    
	final AbstractInvoice owner;

	ClientButtonListener(AbstractInvoice owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.editMode)
			owner.editClient();
		else
			owner.openClientDialog();
	}

}
