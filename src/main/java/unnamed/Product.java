/*
 * Keeps a product as a sale line needs it, built either from only an id and a name or from all its
 * fields, which are final. The VAT rate is handed out only as vatRate.copy(false), never as the
 * stored object, both by copy and by getVatRate. Some answers are not kept but are read from the
 * database on each call through MainApplication's session. These are the lot-tracking and
 * value-discount flags from Towar, whether a set has active components, and the linked packaging
 * product.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * A product as a sale line keeps it: its id (Towar.TowId), name, code and the barcode it was
 * found by, its retail price, VAT rate and minimum price, its kind (TypTowaru) and whether its
 * price is given at the sale.
 */
public class Product {

    private final RecordId identifier;
    private final String name;
    private final String code;
    private final String barcode;
    private final CashbackAmount price;
    private final VatRate vatRate;
    private final CashbackAmount minPrice;
    private final ItemKind productType;
    private final boolean openPrice;

    public Product(RecordId identifier, String name) {
        // Short form: empty code and barcode, zero price and minimum price, no VAT rate, an
        // ordinary article with a fixed price; getVatRate then returns null.
        this(identifier, name, "", "", Amount.ZERO, null, Amount.ZERO, ItemKind.ARTICLE, false);
    }

    public Product(RecordId identifier, String name, String code, String barcode, CashbackAmount price,
            VatRate vatRate, CashbackAmount minPrice, ItemKind productType, boolean openPrice) {
        this.identifier = identifier;
        this.name = name;
        this.code = code;
        this.barcode = barcode;
        this.price = price;
        this.vatRate = vatRate;
        this.minPrice = minPrice;
        this.productType = productType;
        this.openPrice = openPrice;
    }

    public RecordId getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    /** The product's own code (Towar.Kod). */
    public String getCode() {
        return code;
    }

    public CashbackAmount getPrice() {
        return price;
    }

    /** Whether the cashier gives the price at the sale (Towar.CenaOtwarta). */
    public boolean isOpenPrice() {
        return openPrice;
    }

    /** A copy of the product, kept by a sale line. */
    public Product copy() {
        // Reuses the same field values but replaces the VAT rate by vatRate.copy(false), keeping a
        // missing rate null.
        return new Product(identifier, name, code, barcode, price, vatRate == null ? null : vatRate.copy(false),
                minPrice, productType, openPrice);
    }

    public String getBarcode() {
        return barcode;
    }

    public VatRate getVatRate() {
        return vatRate == null ? null : vatRate.copy(false);
    }

    /** A package (a deposit), the one kind that is taken back at its full value. */
    public boolean isReturnable() {
        return productType == ItemKind.PACKAGE;
    }

    public CashbackAmount getMinPrice() {
        return minPrice;
    }

    /**
     * The stock period of the product, or null when it has none: a product that tracks its lots
     * (Towar.SledzPartii) keeps them while its period is open.
     */
    public StockPeriod getStockPeriod() {
        // One query per call; a missing row gives null, which counts like 0, that is, no lots.
        Integer lots = towar("SledzPartii");
        // Any non-zero value, e.g. 1 or 2, counts as tracking lots; the period returned always
        // reports PERIOD_OPEN.
        return lots != null && lots != 0 ? () -> PeriodState.PERIOD_OPEN : null;
    }

    public ItemKind getProductType() {
        return productType;
    }

    /**
     * How the product is sold when it is a gastronomy set: as a recipe (one product) when it has no
     * active components (SkladnikWzorca), else as its component products.
     */
    public SetOptions getSetOptions() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // The id's value is narrowed to int, the parameter type used by every query of this class.
        params.add(DbUtil.param("TowId", (int) identifier.getValue()));
        // The query runs once, when the options are made, not each time the returned object is
        // asked; a product with no active SkladnikWzorca row gives true, a recipe.
        boolean recipe = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT SkWzId FROM"
                + " SkladnikWzorca WHERE TowIdWzorca = :TowId AND Aktywny = 1", params, null, false) == null;
        return () -> recipe;
    }

    /** A discount by value may be given unless the product's sale price is locked (Towar.BlokCenSp). */
    public boolean isValueDiscountAllowed() {
        Integer locked = towar("BlokCenSp");
        // No row (null) or 0 allows the discount; e.g. BlokCenSp = 1 forbids it.
        return locked == null || locked == 0;
    }

    public boolean isFuel() {
        return productType == ItemKind.FUEL;
    }

    /** The value of the column of the product's row of Towar. */
    private Integer towar(String column) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("TowId", (int) identifier.getValue()));
        // Callers pass only the fixed names SledzPartii and BlokCenSp; the column name is joined
        // into the SQL text and read back under the alias V.
        DataRecord row = DbUtil.querySingle(MainApplication.getDatabase().getSession(), "SELECT " + column
                + " AS V FROM Towar WHERE TowId = :TowId", params, null, false);
        // Null both when the product's row is missing and when the column itself is null.
        return row == null ? null : row.getInteger("V");
    }

    /** The product sold with this one (its packaging, Powiazanie.OpakId); empty when none. */
    public DocumentId getLinkedProductId() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("TowId", (int) identifier.getValue()));
        DataRecord link = DbUtil.querySingle(MainApplication.getDatabase().getSession(),
                "SELECT OpakId FROM Powiazanie WHERE TowId = :TowId AND OpakId IS NOT NULL", params, null, false);
        // No Powiazanie row with an OpakId yields the cache's empty id rather than null.
        return link == null ? PosCacheFactory.getInstance().emptyId()
                : PosCacheFactory.getInstance().fromInt(link.getInt("OpakId"));
    }
}
