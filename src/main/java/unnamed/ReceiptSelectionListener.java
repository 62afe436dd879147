package unnamed;

/**
 * Told by the receipt selection dialog which receipt was chosen for the invoice. Joined with the
 * invoice jobs; until then its members throw.
 */
class ReceiptSelectionListener {

    final InvoicePanel owner;

    ReceiptSelectionListener(InvoicePanel owner) {
        this.owner = owner;
    }

    /** Whether a receipt was chosen. */
    boolean wasSelected() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
