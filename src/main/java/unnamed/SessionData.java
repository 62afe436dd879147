/*
 * Immutable holder of the card number, the CashbackAmount and the session context, all fixed when
 * it is constructed.
 */
package unnamed;

/** What a loyalty session adds to a document priced with it: the card and the rate it gives there. */
public class SessionData {

    private final String cardNumber;
    private final CashbackAmount rate;
    private final SessionContexts context;

    public SessionData(String cardNumber, CashbackAmount rate, SessionContexts context) {
        this.cardNumber = cardNumber;
        this.rate = rate;
        this.context = context;
    }
}
