/*
 * An immutable holder of a card's point balance, set once at construction.
 */
package unnamed;

/**
 * The loyalty transactions of a card, as far as a receipt shows them: the points its balance
 * stands at.
 */
public class LoyaltyTransactions {

    private final int points;

    public LoyaltyTransactions(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }
}
