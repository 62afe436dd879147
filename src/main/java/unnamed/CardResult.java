/*
 * The abstract result a loyalty or customer-card service gives for a card or customer. Subclasses
 * supply the acceptance, candidate, loyalty data, raw text, rate and error message. attach passes
 * getCashback to the receipt as its customer discount. The SaleHandler overload also records the
 * handler before it discounts that sale's owning receipt.
 */
package unnamed;

/**
 * What a loyalty or customer-card service answers to a card or a customer: whether it is
 * accepted, the card taken, the loyalty data, the customer's text and discount rate, or the
 * reason of a refusal. Attached to a receipt it gives the receipt's lines its discount.
 */
public abstract class CardResult {

    /**
     * Null until attach(SaleHandler) or setHandler sets it.
     */
    private SaleHandler handler = null;

    public abstract boolean isAccepted();

    public abstract CustomerCandidate getCandidate();

    public abstract LoyaltyInfo getLoyalty();

    /** The text of the customer the card stands for. */
    public abstract String getRawData();

    /** The rate of the discount the card gives (0 for none). */
    public abstract CashbackAmount getCashback();

    public abstract String getErrorMessage();

    /**
     * Gives the lines of the receipt the card's discount.
     *
     * @throws PricingException when the rate cannot be given
     * @throws SafeDocumentException when the receipt no longer takes changes
     */
    public void attach(Receipt receipt) throws PricingException, SafeDocumentException {
        // getCashback is what the receipt gets as its customer discount.
        receipt.setCustomerDiscount(getCashback());
    }

    /** Gives the lines of the handler's sale the card's discount; the result belongs to that sale. */
    public void attach(SaleHandler handler) throws PricingException, SafeDocumentException {
        // The handler is stored before the receipt is discounted, so it stays set even if that
        // attach throws.
        this.handler = handler;
        // The receipt discounted is the owner of the handler's sale.
        attach(handler.getSale().getOwner());
    }

    /** The sale the result belongs to, whose receipt its later work (points, coupons) is for. */
    public void setHandler(SaleHandler handler) {
        this.handler = handler;
    }

    public SaleHandler getHandler() {
        return handler;
    }
}
