/*
 * Runs prepareSave first. Outside edit mode it then saves; in edit mode it prints only when no
 * change flag is set, and warns otherwise.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveButtonListener implements ActionListener {
	final AbstractInvoice owner;

	SaveButtonListener(AbstractInvoice owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.prepareSave();
		if (!owner.editMode)
			owner.saveInvoice();
		else if (!(owner.clientSet || owner.payerSet || owner.formSet
				|| owner.paymentSet || owner.commentSet || owner.fuelLoaded))
			owner.finishInvoice(true); //Drukuj
		else
			owner.warnCannotSave();
	}
}
