/*
 * Reads a customer's card from a Customer row: its number, the optional name and discount, the
 * expiry date and a numeric state that the isBlocked to isFrozen tests compare against 1 to 4. The
 * static of method loads the row by customer id. Rows from queries without Name or Discount still
 * build, leaving those fields empty.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A customer's card as table Customer keeps it: its number (CardNumber), the customer's name and
 * discount in percent (Name, Discount), the date it is valid until (CardValidUntil, none when
 * NULL) and its state (CardState: 0 active, 1 blocked, 2 inactive, 3 rejected, 4 frozen). Its id
 * is the customer's.
 */
public class CustomerCard {

    private final DocumentId id;
    private final String number;
    private final String name;
    private final CashbackAmount discount;
    private final ChangeSet validUntil;
    private final int state;

    CustomerCard(DataRecord row) {
        id = PosCacheFactory.getInstance().fromInt(row.getInt("CustomerId"));
        number = row.getString("CardNumber");
        // The name is null when the query did not select a Name column, as with CustomerLookup's
        // query.
        name = row.has("Name") ? row.getString("Name") : null;
        // The discount is zero when the column is missing or NULL, so getDiscount never returns
        // null.
        discount = row.has("Discount") && row.getDecimal("Discount") != null ? Amount.of(row.getDecimal("Discount"))
                : Amount.ZERO;
        // A NULL CardValidUntil leaves validUntil null, which is what hasExpiry reports.
        validUntil = row.getDate("CardValidUntil") == null ? null : ChangeSetFactory.fromDate(row.getDate("CardValidUntil"));
        // A NULL state counts as 0, so no state test is true and the card counts as active.
        state = row.getInt("CardState") == null ? 0 : row.getInt("CardState");
    }

    /** The card of the customer, or null when the customer has no card number. */
    public static CustomerCard of(DbSession session, int customerId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("CustomerId", customerId));
        DataRecord row = DbUtil.querySingle(session, "SELECT CustomerId, CardNumber, Name, Discount, CardValidUntil,"
                + " CardState FROM Customer WHERE CustomerId = :CustomerId", params, null, false);
        // Returns null both when no customer has the id and when the customer's card number is
        // NULL or empty. Callers cannot tell these two cases apart.
        if (row == null || row.getString("CardNumber") == null || row.getString("CardNumber").isEmpty()) {
            return null;
        }
        return new CustomerCard(row);
    }

    public DocumentId getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** The customer's discount in percent. */
    public CashbackAmount getDiscount() {
        return discount;
    }

    /** Whether the card has no number. */
    public boolean isEmpty() {
        return number == null || number.isEmpty();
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
