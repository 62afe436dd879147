package unnamed;

/** A line of the receipt as the loyalty session priced it. */
public class LoyaltyItem {
}
