/*
 * Looks up a code in Towar for one receipt line and, when a product is found, hands it to both the
 * query and the line. A code with no product is checked against the customer card formats, so the
 * caller can tell a card from an unknown code. The found product is also kept for getProduct.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/** Finds the product of a code for a line of a receipt. */
public class ProductSearch {

    private final ReceiptLine line;
    private Product product = null;

    ProductSearch(ReceiptLine line) {
        this.line = line;
    }

    /**
     * Finds the active product of the code (its code or an extra code; SearchMode.NO: no search
     * window): the query and the line get the product, the line the query's quantity.
     */
    public ProductSearchResult find(String code, ProductQuery query, SearchMode mode, boolean all) {
        DbSession session = MainApplication.getDatabase().getSession();
        DataRecord row = TowarRepository.findTowarByCode(code, session, false);
        if (row == null) {
            return isCustomerCard(code) ? ProductSearchResult.CUSTOMER_CARD_FOUND : ProductSearchResult.NOT_FOUND;
        }
        // toProduct throws DbException when the product has no VAT rate, and the query and the
        // line are then left untouched.
        product = new ProductRepository(session).toProduct(row, code);
        query.found(product, row);
        // The line gets the query's quantity, which is 1 when the scan gave none.
        line.found(product, query.getQuantity());
        return ProductSearchResult.PRODUCT_FOUND;
    }

    public Product getProduct() {
        return product;
    }

    /** Whether the code is a customer card's number: of a discount card's format (CardFormat's prefix and length). */
    public static boolean isCustomerCard(String code) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Code", code));
        params.add(DbUtil.param("Length", code.length()));
        // A card matches when its length equals NumberLength and it starts with the format's
        // Prefix.
        return DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT CardFormatId FROM CardFormat"
                + " WHERE NumberLength = :Length AND :Code LIKE CONCAT(Prefix, '%')", params, null, false) != null;
    }
}
