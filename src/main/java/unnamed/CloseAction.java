/*
 * Lets a key binding close the invoice by clicking its exit button from code, so the button's own
 * listeners do the work.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The close key of the invoice panel: as its exit button.
 */
class CloseAction implements ActionListener {

    final AbstractInvoice owner;

    CloseAction(AbstractInvoice owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.exitButton.doClick();
    }
}
