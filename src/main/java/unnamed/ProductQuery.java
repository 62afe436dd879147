/*
 * Carries a scanned code and its optional quantity, then, once the search calls found, the product
 * and its Towar row. The weighed and age checks read that stored row. They answer false until
 * found has run, and only for the very Product object that was passed to found.
 */
package unnamed;

/**
 * A code to sell, with the quantity it is sold in (null: not known yet, 1 unless weighed), and,
 * once found, the product's row: whether it is weighed (Towar.Waga), sold at a price given
 * (CenaOtwarta) or only to customers of an age (MinAge).
 */
public class ProductQuery {

    private final String code;
    private final CashbackAmount amount;
    private Product product = null;
    private DataRecord row = null;

    public ProductQuery(String code, CashbackAmount amount) {
        this.code = code;
        this.amount = amount;
    }

    void found(Product product, DataRecord row) {
        this.product = product;
        this.row = row;
    }

    public String getCode() {
        return code;
    }

    public boolean hasQuantity() {
        return amount != null;
    }

    /**
     * A missing quantity counts as one; e.g. a plain scan sells 1.
     */
    CashbackAmount getQuantity() {
        return amount != null ? amount : Amount.ONE;
    }

    public boolean hasVariablePrice() {
        return product != null && product.isOpenPrice();
    }

    public boolean isWeighed(Product found) {
        return flag(found, "Waga") > 0;
    }

    public boolean requiresAgeVerification(Product found) {
        return flag(found, "MinAge") > 0;
    }

    private int flag(Product found, String column) {
        // Compares by reference: a different Product object, even with the same id, gives 0, and
        // so do a row without the column and a null value.
        if (row == null || found != product || !row.has(column) || row.getInteger(column) == null) {
            return 0;
        }
        return row.getInteger(column);
    }

    /** The name as the peer shows it: without the blanks around it. */
    public static String formatName(String name) {
        return name == null ? "" : name.trim();
    }
}
