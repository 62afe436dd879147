/*
 * Forwards a click to the invoice panel's choice of receipt source with false, the single-receipt
 * case; SelectReceiptsAction passes true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The receipt button of the invoice panel: picks one receipt (or edits the items).
 */
class SelectReceiptAction implements ActionListener {

    final InvoicePanel owner;

    SelectReceiptAction(InvoicePanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.selectReceiptSource(false);
    }
}
