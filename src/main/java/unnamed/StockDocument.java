/*
 * Collects product lines in memory while the document is edited: add merges repeated products,
 * getTotal sums the line values, and saved records the id, number and date, which stay null, empty
 * and null until then.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A stock document of the document editor (a delivery, release, order, return, loss, stock-taking
 * ...): its kind, warehouse, comment and lines of products at their retail prices. Saved, it has
 * its id, number and date.
 */
public class StockDocument {

    private final ReceiptType kind;
    private final int warehouse;
    private final List<Line> lines = new ArrayList<>();
    private String comment = "";
    private DocumentId id = null;
    private String number = "";
    private Date date = null;

    public StockDocument(ReceiptType kind, int warehouse) {
        this.kind = kind;
        this.warehouse = warehouse;
    }

    public ReceiptType getKind() {
        return kind;
    }

    public int getWarehouse() {
        return warehouse;
    }

    /**
     * Returns the live list, so a caller that removes or reorders entries changes the document
     * itself.
     */
    public List<Line> getLines() {
        return lines;
    }

    /**
     * Adds the quantity of the product: to its line when the document has one, else as a new line
     * at the product's price.
     */
    public void add(Product product, CashbackAmount quantity) {
        for (Line line : lines) {
            // A product already present gets its quantity raised, so adding 2 and then 3 of it
            // leaves one line of 5.
            if (line.productId == product.getIdentifier().getValue()) {
                line.quantity = line.quantity.add(quantity);
                return;
            }
        }
        // The identifier's value is narrowed to int for the stored line.
        int id = (int) product.getIdentifier().getValue();
        // Price, VAT rate and stock are captured when the line is made; a later add of the same
        // product keeps them and only raises the quantity.
        lines.add(new Line(id, product.getCode(), product.getName(), quantity, product.getPrice(), product.getVatRate(),
                stockOf(id)));
    }

    /** The quantity of the product in stock before the document; a stock-taking counts against it. */
    protected CashbackAmount stockOf(int productId) {
        // In this class every line starts with a stock of zero; a subclass can override this to
        // supply the real count.
        return Amount.ZERO;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The sum of the lines' values. */
    public CashbackAmount getTotal() {
        // An empty document totals zero; each line's value is already at two decimals before it is
        // summed.
        CashbackAmount total = Amount.ZERO;
        for (Line line : lines) {
            total = total.add(line.getValue());
        }
        return total;
    }

    /** The id once the document is saved, else null. */
    public DocumentId getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return date;
    }

    /** Marks the document saved under the id and number. */
    void saved(DocumentId id, String number, Date date) {
        this.id = id;
        this.number = number;
        this.date = date;
    }

    /** One product of the document. */
    public static class Line {

        final int productId;
        final String code;
        final String name;
        /**
         * Quantity is the only mutable field, changed by add and setQuantity.
         */
        CashbackAmount quantity;
        final CashbackAmount price;
        final VatRate vatRate;
        final CashbackAmount stock;

        /**
         * @param price the gross retail price
         * @param stock the quantity in stock before the document (what a stock-taking counts against)
         */
        Line(int productId, String code, String name, CashbackAmount quantity, CashbackAmount price, VatRate vatRate,
                CashbackAmount stock) {
            this.productId = productId;
            this.code = code;
            this.name = name;
            this.quantity = quantity;
            this.price = price;
            this.vatRate = vatRate;
            this.stock = stock;
        }

        public CashbackAmount getQuantity() {
            return quantity;
        }

        public void setQuantity(CashbackAmount quantity) {
            this.quantity = quantity;
        }

        /** The gross value: quantity times price, to the grosz. */
        public CashbackAmount getValue() {
            // For example, 3 at 4.99 gives 14.97; how a third decimal is cut depends on
            // CashbackAmount.setScale.
            return quantity.multiply(price).setScale(2);
        }
    }
}
