/*
 * Forwards a click to the invoice panel's choice of receipt source with true, the several-receipts
 * case.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The several-receipts button of the invoice panel.
 */
class SelectReceiptsAction implements ActionListener {

    final InvoicePanel owner;

    SelectReceiptsAction(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.selectReceiptSource(true);
    }
}
