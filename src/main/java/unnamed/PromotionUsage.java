/*
 * Turns one row of the promotion usage query into the cells of a report line. The constructor
 * reads every column once, turns missing numbers into zero and derives the price after the
 * discount. get then answers by column key, and getValue and getQuantity give callers the two
 * amounts directly.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One use of a promotion: the rule applied to an item of a document, with the item's product,
 * quantity and prices and the value the rule gave.
 */
public class PromotionUsage {

    private final String productName;
    private final String barcode;
    private final CashbackAmount quantity;
    private final CashbackAmount basePrice;
    private final CashbackAmount price;
    private final CashbackAmount value;
    private final String documentNumber;
    private final ChangeSet documentDate;
    private final String ruleName;

    /** From a row of ReportQueries.loadPromotionUsage; the price after the discount is total / quantity. */
    PromotionUsage(DataRecord row) {
        productName = row.getString("ProductName");
        barcode = row.getString("Barcode");
        quantity = amount(row.getDecimal("Quantity"));
        basePrice = amount(row.getDecimal("SellPrice"));
        value = amount(row.getDecimal("Value"));
        CashbackAmount total = amount(row.getDecimal("TotalBrutto"));
        // Example: TotalBrutto 30.00 over quantity 4 gives 7.50, to 2 decimals. A zero or missing
        // quantity makes the price the total itself instead of dividing by zero.
        price = quantity.isZero() ? total : total.divide(quantity, 2);
        documentNumber = row.getString("DocNr");
        Date date = row.getDate("OperationDate");
        // A missing date stays null and shows as an empty cell.
        documentDate = date == null ? null : ChangeSetFactory.fromDate(date);
        ruleName = row.getString("RuleName");
    }

    private static CashbackAmount amount(BigDecimal value) {
        // Null decimals become zero, so no amount field is ever null.
        return value == null ? Amount.ZERO : Amount.of(value);
    }

    /** The value the promotion gave. */
    public CashbackAmount getValue() {
        return value;
    }

    public CashbackAmount getQuantity() {
        return quantity;
    }

    /** The value of the report's column. */
    Object get(PromoReportColumn column) {
        switch (column) {
            case PRODUCT_NAME:
                return productName;
            case PRODUCT_BARCODE:
                return barcode;
            case QUANTITY:
                return quantity;
            case BASEPRICE:
                return basePrice;
            case DISCOUNT:
                return value;
            case PRICE:
                return price;
            case DOC_NR:
                return documentNumber;
            case DOC_CREATION:
                // The date is shown year first, down to the minute.
                return documentDate == null ? "" : documentDate.format("yyyy-MM-dd HH:mm");
            case RULE_NAME:
                return ruleName;
            // LP, and any other key not listed above, gives an empty cell.
            default:
                return "";
        }
    }
}
