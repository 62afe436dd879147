package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The close key of the invoice panel. Joined with the invoice jobs; until then it throws.
 */
class CloseAction implements ActionListener {

    final InvoicePanel owner;

    CloseAction(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
