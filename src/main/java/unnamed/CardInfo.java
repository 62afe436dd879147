/*
 * An immutable result holding the three card figures, fixed at construction and only read
 * afterwards. The rate is a CashbackAmount, while the limit and the points are plain ints.
 */
package unnamed;

/** What the loyalty server answers of a card: its discount rate, its limit and its points. */
public class CardInfo {

    private final CashbackAmount rate;
    private final int limit;
    private final int points;

    public CardInfo(CashbackAmount rate, int limit, int points) {
        this.rate = rate;
        this.limit = limit;
        this.points = points;
    }

    public CashbackAmount getRate() {
        return rate;
    }

    public int getLimit() {
        return limit;
    }

    public int getPoints() {
        return points;
    }
}
