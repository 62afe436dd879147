/*
 * Pairs a loyalty card number with the receipt it prices. Both are fixed at construction and have
 * no getters.
 */
package unnamed;

/** The loyalty session of a customer over a priced document: the card and the receipt it prices. */
public class CustomerSession {

    private final String cardNumber;
    private final Receipt receipt;

    public CustomerSession(String cardNumber, Receipt receipt) {
        this.cardNumber = cardNumber;
        this.receipt = receipt;
    }
}
