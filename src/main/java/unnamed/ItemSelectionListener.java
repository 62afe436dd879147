/*
 * Forwards each chosen product and quantity unchanged to the owning panel's invoice through
 * addItem.
 */
package unnamed;

/**
 * Told by the item selection view which products go onto the invoice, and in what quantity.
 */
class ItemSelectionListener {

    final InvoicePanel owner;

    ItemSelectionListener(InvoicePanel owner) {
        this.owner = owner;
    }

    void select(Product product, CashbackAmount quantity) {
        owner.invoice2.addItem(product, quantity);
    }
}
