/*
 * Turns a scan at the lane into a product query: the constructor picks the sale quantity from the
 * weight or quantity text and passes it with the scanned code to ProductQuery. Static helpers then
 * describe a found Product for the lane: its unit, minimum age, trimmed name, code, barcode and
 * stock. The helpers that need the database each run their own query through MainApplication's
 * session.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A code scanned at the lane, to sell: the quantity it is sold in is the lane's quantity, or its
 * weight in the lane scale's units (grams with a divider of 1000) for a weighed product; isReturn
 * for a code of the returnable packages' list (ReturnCodesList).
 */
public class ProductAddRequest extends ProductQuery {

    /**
     * Set once by the constructor from the caller's flag; nothing in this class decides it.
     */
    final boolean isReturn;

    public ProductAddRequest(String price, String quantity, String weight, int weightDivider, PosNcrClient client,
            String upc, boolean isReturn) {
        super(upc, amountOf(quantity, weight, weightDivider));
        this.isReturn = isReturn;
    }

    private static CashbackAmount amountOf(String quantity, String weight, int weightDivider) {
        // A weight wins over a quantity, and empty or "0" texts count as absent; e.g. weight
        // "1250" with divider 1000 gives 1.250.
        if (weight != null && !weight.isEmpty() && !weight.equals("0")) {
            // Divided to three decimal places, so grams with divider 1000 become kilograms.
            return Amount.parse(weight).divide(Amount.valueOf(weightDivider), 3);
        }
        if (quantity != null && !quantity.isEmpty() && !quantity.equals("0")) {
            return Amount.parse(quantity);
        }
        // No quantity: ProductQuery treats null as not known yet and gives 1 when asked.
        return null;
    }

    /** "kg" for a product sold by weight (Towar.Waga), else "szt". */
    public static String unitOf(Product product) {
        // Any positive Waga marks a weighed product; a missing row or a null column reads as 0,
        // that is, pieces.
        return column(product, "Waga") > 0 ? "kg" : "szt";
    }

    /** The minimum age of the product's buyer (Towar.MinAge), 0 when there is none. */
    public static int categoryOf(Product product) {
        return column(product, "MinAge");
    }

    public static String descriptionOf(Product product) {
        return ProductQuery.formatName(product.getName());
    }

    public static String codeOf(Product product) {
        return product.getCode();
    }

    /** The product's barcode, or the code scanned when it has none. */
    public static String barcodeOf(Product product, String upc) {
        return product.getBarcode() == null || product.getBarcode().isEmpty() ? upc : product.getBarcode();
    }

    /** The product's stock in all stores (Istw.StanMag). */
    public static CashbackAmount stockOf(Product product) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // Unlike Product's queries, the id value is passed as it is, without narrowing to int.
        params.add(DbUtil.param("TowId", product.getIdentifier().getValue()));
        DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(),
                "SELECT SUM(StanMag) AS Stan FROM Istw WHERE TowId = :TowId", params, null, false);
        // With no Istw rows SUM returns null, which becomes zero stock.
        return row == null || row.getDecimal("Stan") == null ? Amount.ZERO : Amount.of(row.getDecimal("Stan"));
    }

    private static int column(Product product, String column) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("TowId", product.getIdentifier().getValue()));
        DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(),
                "SELECT " + column + " FROM Towar WHERE TowId = :TowId", params, null, false);
        // A missing row and a null value both give 0.
        return row == null || row.getInteger(column) == null ? 0 : row.getInteger(column);
    }
}
