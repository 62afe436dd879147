/*
 * Holds the display texts of one receipt-history line, with every value already formatted.
 * HistoryDocument formats the quantity to at most three decimals, the value and discount to two,
 * and passes the quantity with no decimals as points.
 */
package unnamed;

/**
 * One line of a printed document as the receipt history shows it: texts of its product, quantity,
 * VAT rate, value, discount and points.
 */
public class HistoryLine {

    private final String name;
    private final String quantity;
    private final String vat;
    private final String value;
    private final String discount;
    private final String points;

    /**
     * Arguments are kept exactly as given; no formatting or null check happens here.
     */
    public HistoryLine(String name, String quantity, String vat, String value, String discount, String points) {
        this.name = name;
        this.quantity = quantity;
        this.vat = vat;
        this.value = value;
        this.discount = discount;
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getVat() {
        return vat;
    }

    public String getValue() {
        return value;
    }

    public String getDiscount() {
        return discount;
    }

    /** The points of a gift or packaging line: its quantity. */
    public String getPoints() {
        return points;
    }
}
