/*
 * Builds a receipt's customer either from explicit values or from a Customer table row. The row
 * constructor derives the code, card, discount and consignee flag, and getPoints queries the
 * loyalty table on every call. The name list starts with the customer's own name, and addName
 * appends to it. The card is exposed as a list of at most one entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A customer of table Customer as a receipt takes it: its id, the code it was chosen by (its card
 * number or tax id), its name and, read from its row, its card, discount, whether it is a
 * consignee, and the names it goes by on receipts. A permanent customer is one with a customer card.
 */
public class Customer {

    private final int id;
    private final String code;
    private final String name;
    private final CustomerCard card;
    private final CashbackAmount discount;
    private final boolean consignee;
    private final List<String> names = new ArrayList<>();

    public Customer(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.card = null;
        // The plain constructor leaves the customer with no card, a zero discount and no consignee
        // flag.
        this.discount = Amount.ZERO;
        this.consignee = false;
        names.add(name);
    }

    /** The customer of a row of table Customer. */
    Customer(DataRecord row) {
        this.id = row.getInt("CustomerId");
        // A NULL name becomes "", so getName and the first entry of the name list are never null
        // for row-built customers.
        this.name = row.getString("Name") == null ? "" : row.getString("Name");
        String number = row.getString("CardNumber");
        // The code is the card number when that is non-empty and the tax id otherwise, which may
        // itself be NULL. For example, CardNumber "" with TaxId "5261040828" gives the code
        // "5261040828".
        this.code = number != null && !number.isEmpty() ? number : row.getString("TaxId");
        // A card is built only when there is a non-empty number, so isPermanent and getCardCount
        // follow the card number alone.
        this.card = number == null || number.isEmpty() ? null : new CustomerCard(row);
        this.discount = row.getDecimal("Discount") == null ? Amount.ZERO : Amount.of(row.getDecimal("Discount"));
        // The customer is a consignee only when the row has an IsPayer column holding exactly 0. A
        // NULL IsPayer, any other value or a missing column all give false.
        this.consignee = row.has("IsPayer") && Integer.valueOf(0).equals(row.getInteger("IsPayer"));
        names.add(this.name);
    }

    public DocumentId getId() {
        return PosCacheFactory.getInstance().fromInt(id);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Compares the customers by id; a missing customer (null) comes before every customer. */
    public int compareTo(Customer other) {
        // A null other returns 1, which places this customer after null. Otherwise the ids are
        // compared numerically.
        return other == null ? 1 : Integer.compare(id, other.id);
    }

    public int getCardCount() {
        return card == null ? 0 : 1;
    }

    public CustomerCard getCard(int index) {
        // The only valid index is 0, and only when a card exists. Any other index throws
        // IndexOutOfBoundsException.
        if (index != 0 || card == null) {
            throw new IndexOutOfBoundsException("Klient nie ma karty " + index);
        }
        return card;
    }

    /** The rate of the customer's own discount (0 for none). */
    public CashbackAmount getDiscount() {
        return discount;
    }

    public boolean hasDiscount() {
        return discount.isPositive();
    }

    /** 1: the customer's own discount applies first; -1: the customer has none. */
    public int getDiscountSequence() {
        // The result is never 0: a positive discount gives 1, and a zero or negative one gives -1.
        return hasDiscount() ? 1 : -1;
    }

    public boolean isPermanent() {
        return card != null;
    }

    /** A consignee (odbiorca): it receives the goods, another customer pays for them (IsPayer 0). */
    public boolean isConsignee() {
        return consignee;
    }

    /** The consignee's data, its discount among them: the customer's own. */
    public Customer getConsignee() {
        return this;
    }

    /** The loyalty points granted with the documents of the customer's card. */
    public int getPoints() {
        if (card == null) {
            return 0;
        }
        // Each call runs a fresh query on the application session, summing the points recorded
        // under this card's number.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("CardNumber", card.getNumber()));
        DataRecord sum = DbUtil.querySingle(MainApplication.getDatabase().getSession(),
                "SELECT SUM(Points) AS Points FROM ReceiptLoyaltyPoints WHERE CardNumber = :CardNumber", params, null,
                false);
        // A SUM over no rows gives NULL, which yields 0. A fractional total is truncated by
        // intValue, so 12.7 gives 12.
        return sum == null || sum.getDecimal("Points") == null ? 0 : sum.getDecimal("Points").intValue();
    }

    /** The names the customer goes by on receipts: its own first. */
    public int getItemCount() {
        return names.size();
    }

    public String getItemName(int index) throws CustomerException {
        // An index outside 0 to size-1 raises CustomerException rather than the list's own
        // IndexOutOfBoundsException.
        if (index < 0 || index >= names.size()) {
            throw new CustomerException("Brak nazwy klienta nr " + index);
        }
        return names.get(index);
    }

    public void addName(String name) {
        // Names are appended without any check, so blanks and repeats are kept.
        names.add(name);
    }
}
