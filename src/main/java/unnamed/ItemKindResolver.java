/*
 * Static helpers around item kinds and product data. The kind-to-code mapping is the position in
 * one fixed array, used in both directions. The factory methods load the tables a model needs,
 * turn a TableAccessException into the caller's checked exception with the same message and cause,
 * and only then build the model. Nothing is cached between calls, so each factory reads its tables
 * again.
 */
package unnamed;

import javax.swing.JFrame;

import pl.com.galnolix.pcpos7.application.main.DataSourceFactory;
import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;
import pl.com.galnolix.pcpos7.application.main.Services;

/**
 * Zamiana rodzaju pozycji na kod liczbowy i z powrotem.
 * Kody 1, 2 i 3 sa kodami grupy (TypTowaru) opakowania, uslugi i przedplaty (ItemKindCodes);
 * pozostale rodzaje maja kolejne wolne kody.
 * Buduje tez modele list towarow, asortymentow i kategorii edytorow.
 */
public class ItemKindResolver {

    /**
     * The array index is the kind's code, so reordering entries changes every stored code; FUEL is
     * 4, VIGNETTE 5 and GASTROSET 6.
     */
    private static final ItemKind[] BY_CODE = {
        ItemKind.ARTICLE, ItemKind.PACKAGE, ItemKind.SERVICE, ItemKind.PREPAID,
        ItemKind.FUEL, ItemKind.VIGNETTE, ItemKind.GASTROSET
    };

    public static int toCode(ItemKind kind) {
        // Linear search; every ItemKind constant appears in BY_CODE, so only a null kind reaches
        // the exception below.
        for (int code = 0; code < BY_CODE.length; code++) {
            if (BY_CODE[code] == kind) {
                return code;
            }
        }
        throw new IllegalArgumentException("Nieznany rodzaj pozycji: " + kind);
    }

    /** Kod spoza tabeli daje towar (ARTICLE). */
    public static ItemKind fromCode(int code) {
        // For example, -1 or 7 lies outside the seven entries and falls back to ARTICLE instead of
        // failing.
        if (code < 0 || code >= BY_CODE.length) {
            return ItemKind.ARTICLE;
        }
        return BY_CODE[code];
    }

    /** @throws ModelCreationException when the assortments cannot be read */
    public static AssortmentListModel createAssortmentList(DbSession assortments, AppLogger logger)
            throws ModelCreationException {
        PosDatabase.Table rows = PosDatabase.assortments(assortments);
        try {
            // A read failure is rethrown with its message and cause, so no model is built when
            // loading fails.
            rows.load();
        } catch (TableAccessException e) {
            throw new ModelCreationException(e.getMessage(), e);
        }
        return new AssortmentListModel(rows);
    }

    /**
     * The products with the rules they are stored by. The VAT rates and the assortments must be
     * readable, as a product refers to them.
     *
     * @throws ModelCreationException when the products, VAT rates or assortments cannot be read
     */
    public static ProductListModel createProductList(DataSourceFactory.DataSource products, DbSession productGroups,
            DbSession measureUnits, AppLogger logger, ProductValidator validator, DataSourceFactory.DataSource taxRates,
            DataSourceFactory.DataSource vatRates, DbSession assortments, ItemKinds context)
            throws ModelCreationException {
        // Loads run in order: products, VAT rates, then assortments. The first failure stops the
        // rest, and no model is built.
        try {
            products.load();
            vatRates.load();
            PosDatabase.assortments(assortments).load();
        } catch (TableAccessException e) {
            throw new ModelCreationException(e.getMessage(), e);
        }
        return new ProductListModel(products, validator);
    }

    /** The kinds of items the devices handle: all of them. */
    public static ItemKinds loadItemKinds(DbSession devices, JFrame owner) throws ItemKindException {
        // The result always lists every ItemKind constant, in declaration order.
        return new ItemKinds(ItemKind.values());
    }

    /** @throws CategoryException when the categories cannot be read */
    public static CategoryList loadCategories(DbSession categories, AppLogger logger) throws CategoryException {
        PosDatabase.Table rows = PosDatabase.categories(categories);
        try {
            rows.load();
        } catch (TableAccessException e) {
            throw new CategoryException(e.getMessage(), e);
        }
        return new CategoryList(rows);
    }

    /** The product data of an RTV item table; the logger and the clients are not needed for it. */
    public static ItemDataService create(DbSession items, Services.ItemService itemService,
            Services.PriceService priceService, AppLogger logger, CachedClientService clientService, DbSession prices,
            DbSession stocks, Services.StockService stockService, MainApplication.PriceSettings priceSettings) {
        // The price group is read from the settings once here and kept by the service.
        return new ItemDataService(items, itemService, priceService, prices, stocks, stockService,
                priceSettings.getPriceGroup());
    }

    /** The table of the products of the list, its columns set by the caller. */
    public static ProductTableModel createTableModel(ProductList products) {
        return new ProductTableModel(products);
    }

    /**
     * The active products of the station's database for a choice, by assortment. The station keeps
     * one product table for its store, department and warehouse, at every price list.
     */
    public static ProductSource createProductSource(RecordId store, PosDatabase database, ProductRepository dictionaries,
            PriceGroup priceList, SessionContext context, RecordId department, RecordId warehouse, Operator operator,
            int posNumber) {
        // One list is built per call, and the returned source hands out that same list every time
        // it is asked.
        ProductList products = new ProductList(database.getSession());
        return () -> products;
    }
}
