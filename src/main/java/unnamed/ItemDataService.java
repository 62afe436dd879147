/*
 * Turns product codes into catalog rows and stock figures by combining three database sessions
 * through the item, price and stock services. items looks up each code, prices the product in the
 * one price group given at construction, and resolves its unit name with a direct query. stock
 * repeats the code lookup for a single item. The product's TowId links the item lookup to the
 * price and stock lookups.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.Services;

/**
 * Product data of the RTV item tables: the products of codes (items database), their prices in
 * the price group of the settings (prices database) and their stock (stock database).
 */
public class ItemDataService {

    private final DbSession items;
    private final Services.ItemService itemService;
    private final Services.PriceService priceService;
    private final DbSession prices;
    private final DbSession stocks;
    private final Services.StockService stockService;
    private final PriceGroup priceGroup;

    public ItemDataService(DbSession items, Services.ItemService itemService, Services.PriceService priceService,
            DbSession prices, DbSession stocks, Services.StockService stockService, PriceGroup priceGroup) {
        this.items = items;
        this.itemService = itemService;
        this.priceService = priceService;
        this.prices = prices;
        this.stocks = stocks;
        this.stockService = stockService;
        this.priceGroup = priceGroup;
    }

    /** The active products of the query's codes, in its order; a code of no such product is left out. */
    public List<CatalogItem> items(ItemQuery query) {
        List<CatalogItem> found = new ArrayList<>();
        // Codes are taken in query order and not deduplicated, so a code listed twice yields two
        // rows.
        for (String code : query.codes()) {
            DataRecord product = itemService.find(items, code);
            if (product != null) {
                CashbackAmount price = priceService.price(prices, product.getInt("TowId"), priceGroup);
                // The single group price fills all five price slots, the code fills both code
                // slots, and a null Opis1 becomes an empty string.
                found.add(new CatalogItem(product.getString("Kod"), product.getString("Nazwa"),
                        product.getString("Opis1") == null ? "" : product.getString("Opis1"), price, price, price, price,
                        price, unit(product.getValue("JMId")), product.getString("Kod"), Amount.ZERO));
            }
        }
        return found;
    }

    /** The name of the unit (Jm) of the id, empty when there is none. */
    private String unit(Object unitId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("JmId", unitId));
        // The parameter list is built either way, but the query only runs for a non-null id; no
        // id, or no matching Jm row, gives "".
        DataRecord unit = unitId == null ? null
                : DbUtil.querySingle(items, "SELECT Nazwa FROM Jm WHERE JmId = :JmId", params, null, false);
        return unit == null ? "" : unit.getString("Nazwa");
    }

    /** The stock of the item's product. */
    public CashbackAmount stock(Item item) {
        DataRecord product = itemService.find(items, item.getCode());
        // A code with no product gives zero rather than an error.
        return product == null ? Amount.ZERO : stockService.stock(stocks, product.getInt("TowId"));
    }
}
