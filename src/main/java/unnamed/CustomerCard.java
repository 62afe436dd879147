package unnamed;

/**
 * A customer's card as table Customer keeps it: its number (CardNumber), the date it is valid
 * until (CardValidUntil, none when NULL) and its state (CardState: 0 active, 1 blocked, 2
 * inactive, 3 rejected, 4 frozen). Its id is the customer's.
 */
public class CustomerCard {

    private final DocumentId id;
    private final String number;
    private final ChangeSet validUntil;
    private final int state;

    CustomerCard(DataRecord row) {
        id = PosCacheFactory.getInstance().fromInt(row.getInt("CustomerId"));
        number = row.getString("CardNumber");
        validUntil = row.getDate("CardValidUntil") == null ? null : ChangeSetFactory.fromDate(row.getDate("CardValidUntil"));
        state = row.getInt("CardState") == null ? 0 : row.getInt("CardState");
    }

    public DocumentId getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean hasExpiry() {
        return validUntil != null;
    }

    public ChangeSet getValidUntil() {
        return validUntil;
    }

    public boolean isBlocked() {
        return state == 1;
    }

    public boolean isInactive() {
        return state == 2;
    }

    public boolean isRejected() {
        return state == 3;
    }

    public boolean isFrozen() {
        return state == 4;
    }
}
