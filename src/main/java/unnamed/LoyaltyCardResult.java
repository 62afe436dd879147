/*
 * Adds to a card result whether the card was selected and the customer number it names; each
 * loyalty system supplies both.
 */
package unnamed;

/**
 * A result of a loyalty system that may name the customer of the card: selected, the customer of
 * that number (the customer's ExternalId) is the receipt's.
 */
public abstract class LoyaltyCardResult extends CardResult {

    public abstract boolean isSelected();

    public abstract String getCustomerNumber();
}
