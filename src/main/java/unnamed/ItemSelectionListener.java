package unnamed;

/**
 * Told by the item selection view which items go onto the invoice. Joined with the invoice jobs.
 */
class ItemSelectionListener {

    final InvoicePanel owner;

    ItemSelectionListener(InvoicePanel owner) {
        this.owner = owner;
    }
}
