/*
 * Tests the sync layer against separate test databases. They cover one refresh cycle of the data
 * updater through a proxied data source, and the copying of barcode formats and categories into
 * the local database together with their change markers. They also cover the forward-only rule of
 * stored markers, the reload flags, and how a price plan merges level rows per product.
 */
package pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import pl.com.galnolix.pos72db.ChangeSetStore;
import pl.com.galnolix.pos72db.SyncMode;
import unnamed.ArrayValue;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.ClientTask;
import unnamed.ColumnType;
import unnamed.DataRecord;
import unnamed.DataType;
import unnamed.DbSession;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.MutableDataRecord;
import unnamed.TestDb;

class PosPremiumSyncTest {

    /** settings as the connection factories read them: 1-3 the premium, 5-7 the local database. */
    private static String[] settings(String premiumUrl, String localUrl) {
        // Indexes 0 and 4 stay empty; 1-3 and 5-7 hold the url, the user "sa" and an empty
        // password for each database.
        return new String[] {"", premiumUrl, "sa", "", "", localUrl, "sa", ""};
    }

    @Test
    @Timeout(10)
    void refreshCycleReadsEachCacheAndReconnectsLostLinks() throws Exception {
        // Each link gets its own new test database, so the two never share rows.
        String[] settings = settings(TestDb.newUrl(), TestDb.newUrl());
        DatabaseLink premium = new DatabaseLink("premium", new PrimaryConnectionFactory(settings));
        DatabaseLink backup = new DatabaseLink("backup", new BackupConnectionFactory(settings));
        premium.connect();
        backup.connect();
        DbUtil.execute(premium.getSession(), "INSERT INTO Product (Name) VALUES ('Chleb')", DbUtil.newParams(), "",
                false);
        // Releasing the backup session drops that link before the run; the last assertion expects
        // the updater to have connected it again.
        backup.getSession().release();

        List<String> cached = new ArrayList<>();
        ClientTask products = new ClientTask() {
            @Override
            public DataType getType() {
                return DataType.PRODUCT;
            }

            @Override
            public void execute(DeviceIterator records, boolean wait) {
                // The task drains the iterator it is handed, recording each product name, and
                // closes it itself.
                while (records.hasNext()) {
                    cached.add(records.next().getString("Name"));
                }
                records.close();
            }
        };
        AtomicBoolean shuttingDown = new AtomicBoolean();
        // The proxy answers the data source's calls by method name: one task, the two links, and
        // products read from the premium database. Every other call returns null.
        DataSource source = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(),
                new Class<?>[] {DataSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "isShuttingDown":
                        return shuttingDown.get();
                    case "getTaskCount":
                        return 1;
                    case "getTask":
                        return products;
                    case "getPrimaryLink":
                        return premium;
                    case "getSecondaryLink":
                        return backup;
                    case "readProducts":
                        return DbUtil.query(premium.getSession(), "SELECT Name FROM Product", DbUtil.newParams(), null,
                                false);
                    default:
                        return null;
                    }
                });
        PremiumData data = new PremiumData();
        AtomicBoolean notified = new AtomicBoolean();
        data.listeners.add(() -> notified.set(true));
        // Interval 0, and a callback that notifies the plan refresher and sets shuttingDown, which
        // the proxy reports back. The test relies on run returning after this first cycle, within
        // the ten-second timeout.
        DataUpdater updater = new DataUpdater(source, 0, () -> {
            new PlanItemsRefresher(data).notifyChange();
            shuttingDown.set(true);
        });

        updater.run();

        // Chleb reached the cache, no read stayed open, the plan listener fired, and the backup
        // link is connected again.
        assertEquals(List.of("Chleb"), cached);
        assertTrue(updater.activeReads.isEmpty());
        assertTrue(notified.get());
        assertTrue(backup.isConnected());
    }

    @Test
    void barcodeFormatsAndCategoriesCopyFromPremiumToLocal() throws Exception {
        String[] settings = settings(TestDb.newUrl(), TestDb.newUrl());
        DatabaseLink premium = new DatabaseLink("premium", new PrimaryConnectionFactory(settings));
        DatabaseLink local = new DatabaseLink("local", new BackupConnectionFactory(settings));
        premium.connect();
        local.connect();
        // Format 2 has the newest LastChange, 3000, so it should become the format marker; the
        // category's 2000 becomes the category marker.
        DbUtil.execute(premium.getSession(), "INSERT INTO BarcodeFormat (BarcodeFormatId, Name, Prefix, NumberLength,"
                + " LastChange) VALUES (1, 'waga', '21', 5, 1000), (2, 'sztuki', '22', 5, 3000)", DbUtil.newParams(), "",
                false);
        DbUtil.execute(premium.getSession(), "INSERT INTO Category (CategoryId, Name, LastChange) VALUES (7, 'Napoje',"
                + " 2000)", DbUtil.newParams(), "", false);
        PremiumContext context = new PremiumContext();
        // the exchanges read the second link and write the first
        PremiumExchange formats = new BarcodeFormatExchange(context, local, premium, SyncDirection.REMOTE_TO_LOCAL,
                "BarcodeFormat", "LastChange", 0);
        PremiumExchange categories = new CategoryExchange(context, local, premium, SyncDirection.REMOTE_TO_LOCAL,
                "Category", "LastChange", 0);

        sync(formats);
        sync(categories);

        DbSession session = local.getSession();
        // Each marker equals the largest LastChange copied for its table.
        assertEquals(3000L, ChangeSetStore.load(session, "BarcodeFormat", false).toDate().getTime());
        assertEquals(2000L, ChangeSetStore.load(session, "Category", false).toDate().getTime());
        // Counting the rows newer than the new marker gives 0, so a second run would copy nothing.
        assertEquals(0, formats.countMatching(formats.loadRecord(true)));
        assertEquals("22", DbUtil.querySingle(session, "SELECT Prefix FROM BarcodeFormat WHERE BarcodeFormatId = 2",
                DbUtil.newParams(), null, false).getString("Prefix"));

        // This category row has LastChange 1500, older than the stored 2000, so KEEP_NEWER must
        // leave the name Napoje in place.
        MutableDataRecord older = new MutableDataRecord();
        older.put("CategoryId", 7);
        older.put("Name", "Stara");
        older.put("IsDeleted", 0);
        older.put("LastChange", 1500L);
        categories.exportData(older, session, SyncMode.KEEP_NEWER);
        assertEquals("Napoje", DbUtil.querySingle(session, "SELECT Name FROM Category WHERE CategoryId = 7",
                DbUtil.newParams(), null, false).getString("Name"));
    }

    /** One run of an exchange: the rows changed after the target's marker, then the new marker. */
    private static void sync(PremiumExchange exchange) throws Exception {
        // Rows are read from the marker loaded from the target onwards, and each one is written
        // with REPLACE.
        DeviceIterator rows = exchange.queryCursor(exchange.loadRecord(true));
        DataRecord last = null;
        while (rows.hasNext()) {
            last = rows.next();
            exchange.exportData(last, exchange.getConnection(), SyncMode.REPLACE);
        }
        rows.close();
        // The last row read, or null when there was none, becomes the new marker. The assertions
        // in the test above expect it to carry the newest LastChange.
        exchange.prepareRecord(last, exchange.getConnection());
    }

    @Test
    void syncMarkerMovesOnlyForwardUnlessAsked() throws Exception {
        DbSession session = TestDb.open();
        // With the fourth argument true, saving 4000 over 5000 is ignored, so the marker stays at
        // 5000.
        ChangeSetStore.save(session, "Category", ChangeSetFactory.of(5000L), true, false);
        ChangeSetStore.save(session, "Category", ChangeSetFactory.of(4000L), true, false);
        assertEquals(5000L, ChangeSetStore.load(session, "Category", true).toDate().getTime());

        // With that argument false the save is unconditional, and the marker moves back to 4000.
        ChangeSetStore.save(session, "Category", ChangeSetFactory.of(4000L), false, false);
        assertEquals(4000L, ChangeSetStore.load(session, "Category", true).toDate().getTime());
    }

    @Test
    void eachMarkSetsItsOwnFlag() {
        ReloadFlags products = new ReloadFlags();
        products.markProductsChanged();
        ReloadFlags units = new ReloadFlags();
        units.markUnitsChanged();
        ReloadFlags prices = new ReloadFlags();
        prices.markPricesChanged();
        ReloadFlags all = new ReloadFlags();
        all.markAllChanged();

        // Each single mark sets only its own product flag.
        assertArrayEquals(new boolean[] {true, false, false}, productFlags(products));
        assertArrayEquals(new boolean[] {false, true, false}, productFlags(units));
        assertArrayEquals(new boolean[] {false, false, true}, productFlags(prices));
        // markAllChanged leaves the three product flags false but sets the VAT rate, operator,
        // customer and currency flags.
        assertArrayEquals(new boolean[] {false, false, false}, productFlags(all));
        assertTrue(all.isVatRatesChanged() && all.isOperatorsChanged() && all.isCustomersChanged()
                && all.isCurrenciesChanged());
    }

    private static boolean[] productFlags(ReloadFlags flags) {
        return new boolean[] {flags.isProductsChanged(), flags.isUnitsChanged(), flags.isPricesChanged()};
    }

    @Test
    void pricePlanMergesLevelRowsOfOneProduct() {
        ArrayValue rows = new ArrayValue(ColumnType.STRUCT);
        // Product 10 has three level rows and product 20 has one, so merging per product gives two
        // items.
        rows.add(planRow(10, 1, "4.99"));
        rows.add(planRow(10, 3, "0.00"));
        rows.add(planRow(10, 5, "9.99"));
        rows.add(planRow(20, 2, "1.50"));
        MutableDataRecord record = new MutableDataRecord();
        record.put("ValidFrom", ChangeSetFactory.of(2024, 1, 1).toDate());
        record.put("ValidUntil", ChangeSetFactory.of(2024, 12, 31).toDate());
        record.put("PlanId", 3);
        record.put("ExternalId", "A-3");
        record.put("Name", "Lato");
        record.put("LastUpdate", null);
        record.put("IsActive", 1);
        record.put("PlanType", 2);
        record.put("IsPromotion", 0);
        record.putArray("PricePlanProduct", rows);

        PricePlan plan = new PricePlan(new PremiumData(), record);

        assertEquals(2, plan.getItemCount());
        assertEquals(0, plan.indexWithPrice(new DocumentId(10), 1));
        // Level 3 of product 10 is priced 0.00, which counts as no price; product 20 has no level
        // 1 row at all.
        assertEquals(-1, plan.indexWithPrice(new DocumentId(10), 3));
        assertEquals(1, plan.indexWithPrice(new DocumentId(20), 2));
        assertEquals(-1, plan.indexWithPrice(new DocumentId(20), 1));
        // Index 2 of the first item's fixed prices is Price3, which planRow sets to 3.00.
        assertEquals(new BigDecimal("3.00"), plan.fixedPricesAt(0)[2]);
    }

    /** A row of product productId at a price level; its fixed prices Price1..Price4 are 1.00..4.00. */
    private static DataRecord planRow(int productId, int level, String price) {
        MutableDataRecord row = new MutableDataRecord();
        row.put("ProductId", productId);
        row.put("Price", new BigDecimal(price));
        row.put("PriceLevel", level);
        for (String field : new String[] {"ProductName", "ProductAbbrevName", "Barcode", "PKWIU"}) {
            // Each text field holds the field name followed by the product id, for example
            // Barcode10.
            row.put(field, field + productId);
        }
        row.put("VatRate", new BigDecimal("23"));
        for (int j = 1; j <= 4; j++) {
            row.put("Price" + j, new BigDecimal(j + ".00"));
        }
        return row;
    }
}
