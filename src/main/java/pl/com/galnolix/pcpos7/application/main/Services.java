/*
 * Gathers static access points to the CRM database, the item, price and stock lookups, extra
 * databases and cash documents, all drawn from MainApplication's database and settings. The
 * service getters return lambdas over the shared query helpers, and each lambda is given the
 * session to query when it is called. openDatabase keeps opened sessions in a static map, so each
 * other URL is opened only once. Every method reads MainApplication's state, so that state must be
 * set up before any of them is called.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.Amount;
import unnamed.CachedClientService;
import unnamed.CashbackAmount;
import unnamed.DataRecord;
import unnamed.DbConnectionException;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.PriceGroup;
import unnamed.SqlParam;
import unnamed.TowarRepository;
import unnamed.ReceiptType;
import unnamed.SafeDocument;
import unnamed.SafeDocumentException;

/**
 * The CRM and service facade: the CRM database, the client, item, price and stock services and
 * the cash documents.
 */
public final class Services {

    /**
     * Sessions opened by openDatabase, keyed by JDBC URL and guarded by the class lock that
     * openDatabase takes.
     */
    private static final Map<String, DbSession> OPENED = new HashMap<>();

    private Services() {
    }

    /** The CRM database: the clients are kept in the program's database. */
    public static DbSession getCrmDatabase() {
        return MainApplication.getDatabase().getSession();
    }

    /** The schema of the CRM database: [Crm] Schema, empty for the database's default one. */
    public static String getCrmSchema() {
        return MainApplication.getIniSettings().getString("Crm", "Schema", "");
    }

    public static CachedClientService getCachedClientService() {
        return new CachedClientService();
    }

    /** The active product of a code (or extra code), or null. */
    public static ItemService getItemService() {
        // Each call of the returned lambda looks the code up in the session passed to it, not in
        // the program's own database.
        return (items, code) -> TowarRepository.findTowarByCode(code, items, false);
    }

    /** The product's price of the price group (retail CenaDet, wholesale CenaHurt, night CenaNoc, extra CenaDod). */
    public static PriceService getPriceService() {
        return (prices, productId, group) -> {
            // The group's ordinal picks the column: 0 retail, 1 wholesale, 2 night, 3 extra. The
            // column name comes only from this fixed array.
            String column = new String[] {"CenaDet", "CenaHurt", "CenaNoc", "CenaDod"}[group.ordinal()];
            DataRecord row = DbUtil.querySingle(prices, "SELECT " + column + " AS Price FROM Towar WHERE TowId = :TowId",
                    towId(productId), null, false);
            // A missing product and a NULL price both give Amount.ZERO.
            return row == null || row.getDecimal("Price") == null ? Amount.ZERO : Amount.of(row.getDecimal("Price"));
        };
    }

    /** The product's stock in all warehouses (Istw). */
    public static StockService getStockService() {
        return (stocks, productId) -> {
            DataRecord row = DbUtil.querySingle(stocks,
                    "SELECT COALESCE(SUM(StanMag), 0) AS Stock FROM Istw WHERE TowId = :TowId", towId(productId), null, false);
            return Amount.of(row.getDecimal("Stock"));
        };
    }

    private static ArrayList<SqlParam> towId(int productId) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("TowId", productId));
        return params;
    }

    /**
     * The database of the JDBC URL: the program's own, or one opened (once) with the user and
     * password of [Database].
     *
     * @throws DbConnectionException when it cannot be opened
     */
    public static synchronized DbSession openDatabase(String name) throws DbConnectionException {
        DatabaseConfig config = MainApplication.getDatabaseConfig();
        // The program's own URL reuses its existing session instead of opening a second one.
        if (name.equals(config.getUrl())) {
            return MainApplication.getDatabase().getSession();
        }
        if (!OPENED.containsKey(name)) {
            // Any other URL is opened once with the user and password of the program's own
            // database config, and later callers share that session.
            OPENED.put(name, DbSession.open(name, config.getUser(), config.getPassword()));
        }
        return OPENED.get(name);
    }

    /**
     * A new cash document of the kind (SafeDocument.create).
     *
     * @throws SafeDocumentException when there is no active currency or cash payment form
     */
    public static SafeDocument createCashDocument(ReceiptType type, MainApplication.DocumentStore store,
            DataRecord settings, boolean safe, boolean print) throws SafeDocumentException {
        return SafeDocument.create(type, MainApplication.getDatabase().getSession());
    }

    /** The item data of the CRM panels. */
    public interface ItemService {
        DataRecord find(DbSession items, String code);
    }

    /** The prices of the CRM panels. */
    public interface PriceService {
        CashbackAmount price(DbSession prices, int productId, PriceGroup group);
    }

    /** The stock levels of the CRM panels. */
    public interface StockService {
        CashbackAmount stock(DbSession stocks, int productId);
    }
}
