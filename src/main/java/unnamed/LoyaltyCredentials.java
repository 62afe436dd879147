/*
 * Holds the three values a loyalty session is paid with, all set once at construction; only the
 * discount has a getter.
 */
package unnamed;

/** What a loyalty session is paid with: the discount, the banknote and the printout's id. */
public class LoyaltyCredentials {

    private final CashbackAmount discount;
    private final CashbackAmount banknote;
    private final DocumentId printData;

    public LoyaltyCredentials(CashbackAmount discount, CashbackAmount banknote, DocumentId printData) {
        this.discount = discount;
        this.banknote = banknote;
        this.printData = printData;
    }

    /** The rate of the discount the session is paid with. */
    public CashbackAmount getDiscount() {
        return discount;
    }
}
