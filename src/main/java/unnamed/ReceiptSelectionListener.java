/*
 * Checks the receipts the dialog hands over, one call per receipt, before they go onto the owner's
 * invoice, and records whether any was added so the caller can ask wasSelected afterwards.
 */
package unnamed;

/**
 * Told by the receipt selection dialog which receipts were chosen for the invoice: a receipt that
 * already has an invoice is refused (its invoice's number shown), one already on the invoice is
 * left; the others go onto the invoice.
 */
class ReceiptSelectionListener {

    final InvoicePanel owner;
    private boolean selected = false;

    ReceiptSelectionListener(InvoicePanel owner) {
        this.owner = owner;
    }

    void select(StoredReceipt receipt) {
        InvoiceRef invoice = receipt.getInvoice();
        if (invoice != null) {
            owner.buttonFactory.showError(Messages2.getBundle().getString("TVEInvoice.Nie_zostal_wybrany_paragon"),
                    Messages2.getBundle().getString("TVEInvoice.Do_tego_paragonu_juz_zostala_wystawiona_faktura") + ": "
                            + receipt.getNumber() + " - " + invoice.getNumber());
            return;
        }
        for (StoredReceipt chosen : owner.invoice2.getSourceReceipts()) {
            // Duplicates are matched by document id, not by object identity, and are skipped
            // without a message.
            if (chosen.getId().equals(receipt.getId())) {
                return;
            }
        }
        owner.invoice2.addReceipt(receipt);
        // Set only when a receipt is actually added, so refusals and duplicates leave it false.
        selected = true;
    }

    /** Whether a receipt was chosen. */
    boolean wasSelected() {
        return selected;
    }
}
