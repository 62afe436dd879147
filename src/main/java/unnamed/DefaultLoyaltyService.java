/*
 * Resolves a typed or card-read number to a customer through CustomerLookup and
 * CustomerRepository, and wraps the outcome in a CustomerCardResult. A pinpad read funnels into
 * the typed-number path. A request that already names a customer skips the lookup entirely. Lookup
 * failures never propagate: they turn into a refused result carrying the exception's message.
 */
package unnamed;

import pl.com.galnolix.pinpad.IPinpad.IPinpadVerifyInfo;

/**
 * The default loyalty system: the permanent customer's card (DefaultLoyalty). A card is the
 * CardNumber of a customer of table Customer; taken on a receipt, the customer becomes the
 * receipt's and the receipt gets the customer's discount. A card no customer holds, or one that
 * is blocked, inactive or rejected, is refused.
 */
public class DefaultLoyaltyService implements LoyaltyService {

    private final CustomerLookup cards = new CustomerLookup();
    private final CustomerRepository customers = new CustomerRepository();

    @Override
    public CardResult createDefaultSession() {
        return CustomerCardResult.none();
    }

    @Override
    public CardResult startSessionByNumber(String pan, boolean newSessionButtonPriority) {
        try {
            // The number is trimmed for the lookup, but the refusal messages below quote it as
            // given, untrimmed.
            CustomerCard card = cards.findCard(pan.trim());
            if (card.isBlocked() || card.isInactive() || card.isRejected()) {
                // Any one of the three states refuses the card, before the customer lookup is even
                // tried.
                return CustomerCardResult.refused(pan, "Karta klienta " + pan + " jest zablokowana");
            }
            return CustomerCardResult.of(customers.findByCard(card), new CustomerCandidate(card.getNumber(),
                    card.getValidUntil()));
        } catch (CustomerException e) {
            // Covers both a number no card matches and a failing customer lookup; the exception's
            // text becomes the refusal reason.
            return CustomerCardResult.refused(pan, e.getMessage());
        }
    }

    @Override
    public CardResult startSessionByPinpad(IPinpadVerifyInfo cardInfo, boolean newSessionButtonPriority) {
        // Only the PAN of the pinpad data is used, so a card read and a typed number end the same
        // way.
        return startSessionByNumber(cardInfo.getCardPAN(), newSessionButtonPriority);
    }

    /** Accepted for the customer, with the customer's discount. */
    @Override
    public CardResult startSessionFromRequest(Customer request) {
        // The customer's first card, if any, becomes the candidate. A customer without cards still
        // gets a result, with an empty card number and no validity date.
        return CustomerCardResult.of(request, request.getCardCount() > 0 ? new CustomerCandidate(request.getCard(0)
                .getNumber(), request.getCard(0).getValidUntil()) : new CustomerCandidate("", null));
    }

    @Override
    public String getSystemName() {
        return "Karta stałego klienta";
    }

    @Override
    public String getSystemCode() {
        return "DefaultLoyalty";
    }
}
