/*
 * Carries the customer-card service's answer in one of three shapes built by the static factories:
 * accepted for a customer, accepted with no customer, or refused with a reason. The CardResult
 * getters map onto the stored fields, and getLoyalty builds the loyalty view from the discount and
 * points.
 */
package unnamed;

/**
 * The answer of the customer-card service: accepted with the customer's discount, its text and
 * the points of its card, the card taken (a number and its validity), or refused with the reason.
 */
public class CustomerCardResult extends CardResult {

    private final boolean accepted;
    private final CustomerCandidate candidate;
    private final String text;
    private final CashbackAmount discount;
    private final int points;
    private final String error;

    private CustomerCardResult(boolean accepted, CustomerCandidate candidate, String text, CashbackAmount discount,
            int points, String error) {
        this.accepted = accepted;
        this.candidate = candidate;
        this.text = text;
        this.discount = discount;
        this.points = points;
        this.error = error;
    }

    /** Accepted for the customer taken by the candidate card. */
    static CustomerCardResult of(Customer customer, CustomerCandidate candidate) {
        // Reading the points queries the loyalty table at this point, so the stored points are a
        // snapshot taken when the result is made. The customer's name becomes the raw text.
        return new CustomerCardResult(true, candidate, customer.getName(), customer.getDiscount(), customer.getPoints(),
                "");
    }

    /** Accepted without a customer (a receipt without a card). */
    static CustomerCardResult none() {
        // Gives an accepted result whose candidate has an empty number and no expiry, with zero
        // discount, zero points and no error.
        return new CustomerCardResult(true, new CustomerCandidate("", null), "", Amount.ZERO, 0, "");
    }

    static CustomerCardResult refused(String card, String error) {
        // Keeps the refused card number in the candidate without an expiry, and sets zero discount
        // and points.
        return new CustomerCardResult(false, new CustomerCandidate(card, null), "", Amount.ZERO, 0, error);
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public CustomerCandidate getCandidate() {
        return candidate;
    }

    @Override
    public LoyaltyInfo getLoyalty() {
        // Each call builds a new LoyaltyInfo with no customer options and the stored points.
        return new LoyaltyInfo(discount, new CustomerOptionData[0], new LoyaltyTransactions(points));
    }

    @Override
    public String getRawData() {
        return text;
    }

    @Override
    public CashbackAmount getCashback() {
        return discount;
    }

    @Override
    public String getErrorMessage() {
        return error;
    }
}
