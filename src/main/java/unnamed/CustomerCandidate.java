/*
 * Holds a card number and an optional expiry date, which is null when the card does not expire. It
 * is the value a receipt carries for the card it took its customer by.
 */
package unnamed;

/**
 * The card a receipt takes its customer by: its number and the date it is valid until (none when
 * null).
 */
public class CustomerCandidate {

    private final String number;
    /**
     * hasExpiry only tests this field for null, so callers must check it before using getExpiry.
     */
    private final ChangeSet expiry;

    CustomerCandidate(String number, ChangeSet expiry) {
        this.number = number;
        this.expiry = expiry;
    }

    public String getNumber() {
        return number;
    }

    public boolean hasExpiry() {
        return expiry != null;
    }

    public ChangeSet getExpiry() {
        return expiry;
    }
}
