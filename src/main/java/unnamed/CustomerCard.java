package unnamed;

import java.util.ArrayList;

/**
 * The card of a customer (table Customer: CardNumber, Name, Discount in percent).
 */
public class CustomerCard {

    private final String cardCode;
    private final String name;
    private final CashbackAmount discount;

    public CustomerCard(String cardCode, String name, CashbackAmount discount) {
        this.cardCode = cardCode;
        this.name = name;
        this.discount = discount;
    }

    /** The card of the customer, or null when the customer has no card number. */
    public static CustomerCard of(DbSession session, int customerId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("CustomerId", customerId));
        DataRecord row = DbUtil.querySingle(session, "SELECT CardNumber, Name, Discount FROM Customer WHERE CustomerId"
                + " = :CustomerId", params, null, false);
        if (row == null || row.getString("CardNumber") == null || row.getString("CardNumber").isEmpty()) {
            return null;
        }
        return new CustomerCard(row.getString("CardNumber"), row.getString("Name"), Amount.of(row.getDecimal("Discount")));
    }

    public String getCardCode() {
        return cardCode;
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
        return cardCode == null || cardCode.isEmpty();
    }
}
