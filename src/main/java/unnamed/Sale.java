/*
 * Keeps per-receipt sale state beside its Receipt. The card result and the customer-linked and
 * modified flags are plain fields set by callers. canChangeCustomer, getSaleType and
 * getFakturaInfo read the owner receipt on every call, so they follow later changes to its
 * payments and buyer.
 */
package unnamed;

/**
 * The sale of a receipt as its customer sees it: the card result the receipt's discount comes
 * from, whether the customer may still change, and whether the sale was changed since it was
 * stored.
 */
public class Sale {

    private final Receipt owner;
    private CardResult cardResult = null;
    private boolean customerLinked = false;
    /** The sale changed since it was stored (a name of the customer added). */
    boolean modified = false;

    public Sale(Receipt owner) {
        this.owner = owner;
    }

    public Receipt getOwner() {
        return owner;
    }

    public CardResult getCardResult() {
        return cardResult;
    }

    public void setCardResult(CardResult cardResult) {
        this.cardResult = cardResult;
    }

    /** The customer may change until the receipt is being paid. */
    public boolean canChangeCustomer() {
        // Example: once any payment entry is on the receipt this becomes false, and removing all
        // of them makes it true again.
        return owner.getPayments().getEntries().isEmpty();
    }

    /** The receipt's customer was set (or left out) on purpose, not by a card. */
    public void setCustomerLinked(boolean customerLinked) {
        this.customerLinked = customerLinked;
    }

    /** Invoiced as it goes (JakFakturaVAT) when the buyer's tax id is on the receipt, else a receipt. */
    public SaleType getSaleType() {
        // Decided anew on each call from the buyer's tax id; getBuyer must not return null here.
        return owner.getBuyer().getNip() != null ? SaleType.JakFakturaVAT : SaleType.Paragon;
    }

    /** Who an invoice of the sale is for. */
    public Buyer getFakturaInfo() {
        return owner.getBuyer();
    }
}
