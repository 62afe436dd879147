/*
 * Exercises TowarRepository and PriceCalculator against a fresh in-memory database for each test.
 * Rows are written with plain SQL through the sql and product helpers, then the repository's
 * lookups, sync pages, settings checks and stock updates are called and their results compared.
 * Each test gets one session, opened before it and released after it; calls whose last argument is
 * true are given a second session on the same URL, to show that such calls close it. The ChangeSet
 * constants rise in order, so rows stamped OLD lie before LAST_SYNC and rows stamped NEW lie after
 * it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TowarRepositoryTest {

    /**
     * Ordered OLD < LAST_SYNC < NEW < LATER; the sync tests query since LAST_SYNC or since LATER.
     */
    private static final ChangeSet OLD = ChangeSetFactory.of(2024, 1, 1);
    private static final ChangeSet LAST_SYNC = ChangeSetFactory.of(2024, 6, 1);
    private static final ChangeSet NEW = ChangeSetFactory.of(2024, 7, 1);
    private static final ChangeSet LATER = ChangeSetFactory.of(2024, 8, 1);

    /**
     * JUnit makes a new instance for each test, so each test gets its own database.
     */
    private final String url = TestDb.newUrl();
    private DbSession session;

    @BeforeEach
    void open() throws Exception {
        session = TestDb.open(url);
    }

    @AfterEach
    void release() {
        session.release();
    }

    /** Runs a statement with ? values; returns the new identity of an INSERT. */
    private int sql(String statement, Object... values) {
        // Positions are 1-based, matching the ? markers in order.
        ArrayList<SqlParam> params = DbUtil.newParams();
        for (int i = 0; i < values.length; i++) {
            params.add(DbUtil.param(i + 1, values[i]));
        }
        // false keeps the session open for the statements that follow.
        return DbUtil.execute(session, statement, params, "", false);
    }

    /** An active product of group asId with retail price 10.00, rate 23 and CKU C1. */
    private int product(int asId, String kod, ChangeSet zmiana) {
        // Fixed values keep the sync and group tests comparable: only the group, the code and the
        // change stamp vary.
        return sql("INSERT INTO Towar(AsId, Nazwa, Kod, Aktywny, TypTowaru, CenaDet, Stawka, CKU, Zmiana)"
                + " VALUES(?, ?, ?, 1, 0, 10, 23, 'C1', ?)", asId, "Towar " + kod, kod, zmiana);
    }

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    private static void assertDecimal(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 12 equals 12.0000 read from a DECIMAL column.
        assertEquals(0, dec(expected).compareTo(actual), expected + " <> " + actual);
    }

    private static List<DataRecord> all(DeviceIterator cursor) {
        List<DataRecord> records = new ArrayList<>();
        while (cursor.hasNext()) {
            records.add(cursor.next());
        }
        // The cursor is closed once it has been drained.
        cursor.close();
        return records;
    }

    @Test
    void findsProductsByIdIdsAndCode() throws Exception {
        int a = product(1, "111", OLD);
        // An inactive product whose name has trailing spaces.
        int b = sql("INSERT INTO Towar(Nazwa, Kod, Aktywny) VALUES('Stary  ', '222', 0)");
        sql("INSERT INTO KodDod(TowId, Kolejnosc, Kod) VALUES(?, 1, '999')", a);

        // Reading by id finds the inactive row and gives its name trimmed.
        assertEquals("Stary", TowarRepository.findTowar(b, session, false).getString("Nazwa"));
        // Id 77 has no row and is simply absent from the map's keys.
        assertEquals(Set.of(a, b), TowarRepository.findTowarsByIds(new HashSet<>(Set.of(a, b, 77)),
                session, false).keySet());
        // The code lookup gives null for the inactive product.
        assertNull(TowarRepository.findTowarByCode("222", session, false));
        assertEquals(a, TowarRepository.findTowarIdByCode("111", session, false));
        // -1 means no product; 2111 does not match 111, so the match is on the whole code.
        assertEquals(-1, TowarRepository.findTowarIdByCode("2111", session, false));
        // the extra code is looked up after the main code, on the same session
        DbSession other = TestDb.open(url);
        assertEquals(a, TowarRepository.findTowarByCode("999", other, true).getInteger("TowId"));
        // true as the last argument closes the session that was passed, as checked here.
        assertTrue(other.getConnection().isClosed());
    }

    @Test
    void readsParameterValuesDefinedForTheirParameter() throws Exception {
        int a = product(1, "111", OLD);
        sql("INSERT INTO ParWartosc(ParId, Wartosc) VALUES(1, 5), (2, 7)");
        sql("INSERT INTO TowWartosc(TowId, ParId, Wartosc) VALUES(?, 2, 7), (?, 1, 5), (?, 1, 6)", a, a, a);

        // Only values listed for their parameter in ParWartosc come back: (1,6) is dropped, and
        // the list starts with ParId 1 although (2,7) was inserted first.
        RecordArray values = TowarRepository.loadTowWartosc(a, session, false);

        assertEquals(2, values.size());
        assertEquals(5, ((DataRecord) values.get(0)).getInteger("Wartosc"));
        assertEquals(2, ((DataRecord) values.get(1)).getInteger("ParId"));
        // TowarRepository.saveTowWartosc writes "INSERT TowWartosc(...)" without INTO, which H2 rejects
        assertThrows(DbException.class, () -> TowarRepository.saveTowWartosc(a, 1, 5, session, false));
    }

    @Test
    void readsTheThreeSettings() throws Exception {
        // With no setting row, the fiscal-printer setting reads false, while the CKU-only setting
        // throws DbException.
        assertFalse(TowarRepository.isDrukFiskPrzydzial(session, false));
        assertThrows(DbException.class, () -> TowarRepository.isZskOnlyCkuTowary(session, false));
        sql("INSERT INTO Konfig(Sekcja, Klucz, Wartosc) VALUES('Sprzedaz', 'DrukFiskPrzydzialAsortymentow', '1'),"
                + " ('Kasy', 'ZSKWysylacTylkoTowaryZCKU', '1'), ('A05', 'P_PartieWOkresieOtwartym', '1'),"
                + " ('A12', 'PartieWOkresieOtwartym', '1')");
        // ObslugaPartii 5 is paired with section A05 and key P_PartieWOkresieOtwartym.
        int tracked = sql("INSERT INTO Towar(Nazwa, ObslugaPartii) VALUES('A', 5)");
        // ObslugaPartii 12 has section A12 set only under the key without the P_ prefix, so it
        // counts as untracked.
        int unprefixed = sql("INSERT INTO Towar(Nazwa, ObslugaPartii) VALUES('B', 12)");
        int plain = sql("INSERT INTO Towar(Nazwa) VALUES('C')");

        assertTrue(TowarRepository.isDrukFiskPrzydzial(session, false));
        assertTrue(TowarRepository.isZskOnlyCkuTowary(session, false));
        assertTrue(TowarRepository.hasPartieTracking(tracked, session, false));
        assertFalse(TowarRepository.hasPartieTracking(unprefixed, session, false));
        DbSession other = TestDb.open(url);
        // A product without ObslugaPartii is untracked.
        assertFalse(TowarRepository.hasPartieTracking(plain, other, true));
        assertTrue(other.getConnection().isClosed());
    }

    @Test
    void syncPageGivesChangedProductsWithShopAndCountryPricesAndStock() throws Exception {
        sql("INSERT INTO Asort(AsId, Nazwa) VALUES(1, 'Nabial')");
        sql("INSERT INTO Konfig(Sekcja, Klucz, Wartosc) VALUES('Kasy', 'ZSKWysylacTylkoTowaryZCKU', '0')");
        // shopChanged has an OLD product row but a NEW shop price; changed has a NEW product row;
        // unchanged has nothing after LAST_SYNC.
        int shopChanged = product(1, "111", OLD);
        int changed = product(1, "222", NEW);
        int unchanged = product(1, "333", OLD);
        sql("INSERT INTO Istw(TowId, MagId, StanMag) VALUES(?, 1, 4)", shopChanged);
        sql("INSERT INTO SklepFlagi(TowId, SklepId, NarzCenaDet, Zmiana) VALUES(?, 10, 12.5, ?)", shopChanged, NEW);
        sql("INSERT INTO TowKraj(TowId, KrajId, Stawka, CenaDet, Zmiana) VALUES(?, 1, 8, 11, ?), (?, 1, 5, 20, ?),"
                + " (?, 1, 5, 20, ?)", shopChanged, OLD, changed, OLD, unchanged, OLD);

        // The 0 after LAST_SYNC is the TowId the page starts after (see the paging test), and 10
        // is the shop of the SklepFlagi row.
        List<DataRecord> page = all(TowarRepository.loadTowarPage(LAST_SYNC, 0, 1, true, false, false, 10, 1, 0,
                false, false, 1, session, false));

        // unchanged is left out, leaving the two products changed after LAST_SYNC, in TowId order.
        assertEquals(2, page.size());
        assertEquals(shopChanged, page.get(0).getInteger("TowId"));
        // The shop's 12.5 replaces the product's 10, the country's rate 8 replaces 23, and the
        // stock of 4 comes from Istw.
        assertDecimal("12.5", page.get(0).getDecimal("CenaDet"));
        assertEquals(8, page.get(0).getInteger("Stawka"));
        assertDecimal("4", page.get(0).getDecimal("StanMag"));
        assertFalse(page.get(0).has("KodDod"));
        // Without a shop row the country price 20 is used, and with no Istw row the stock is 0.
        assertDecimal("20", page.get(1).getDecimal("CenaDet"));
        assertDecimal("0", page.get(1).getDecimal("StanMag"));
    }

    @Test
    void syncPagesHoldFiveHundredProducts() throws Exception {
        sql("INSERT INTO Asort(AsId, Nazwa) VALUES(1, 'Nabial')");
        sql("INSERT INTO Konfig(Sekcja, Klucz, Wartosc) VALUES('Kasy', 'ZSKWysylacTylkoTowaryZCKU', '0')");
        // SYSTEM_RANGE(1, 501) inserts 501 changed products in one statement.
        sql("INSERT INTO Towar(AsId, Nazwa, Aktywny, Zmiana) SELECT 1, 'T', 1, ? FROM SYSTEM_RANGE(1, 501)", NEW);

        List<DataRecord> first = all(TowarRepository.loadTowarPage(LAST_SYNC, 0, 1, false, false, false, null, 1, 0,
                false, false, 0, session, false));
        // The last TowId of the first page is passed as the start of the next page.
        int lastId = first.get(first.size() - 1).getInteger("TowId");
        List<DataRecord> second = all(TowarRepository.loadTowarPage(LAST_SYNC, lastId, 1, false, false, false, null,
                1, 0, false, false, 0, session, false));

        // 500 fit on a page, leaving 1 for the second.
        assertEquals(500, first.size());
        assertEquals(1, second.size());
    }

    @Test
    void tellsWhetherAnythingChangedSince() throws Exception {
        int a = product(1, "111", OLD);
        sql("INSERT INTO SklepFlagi(TowId, SklepId, NarzCenaDet, Zmiana) VALUES(?, 10, 12.5, ?)", a, NEW);

        // Towar is unchanged: the answer comes from the shop prices, on the same session
        DbSession other = TestDb.open(url);
        // Since LAST_SYNC the NEW shop price counts as a change, although the product row is OLD.
        assertTrue(TowarRepository.hasChangesSince(LAST_SYNC, 1, true, false, false, 10, 0, other, true));
        assertTrue(other.getConnection().isClosed());
        // Since LATER nothing has changed.
        assertFalse(TowarRepository.hasChangesSince(LATER, 1, true, false, false, 10, 1, session, false));
    }

    @Test
    void listsAGroupsProductsAndSendsUnsellableOnesInactive() throws Exception {
        sql("INSERT INTO Asort(AsId, Nazwa) VALUES(1, 'Nabial'), (2, 'Pieczywo')");
        // With the CKU-only setting on, a product without a CKU is still listed, but as inactive.
        sql("INSERT INTO Konfig(Sekcja, Klucz, Wartosc) VALUES('Kasy', 'ZSKWysylacTylkoTowaryZCKU', '1')");
        int sellable = product(1, "111", OLD);
        int weighed = product(1, "222", OLD);
        int noCku = product(1, "333", OLD);
        // Group 2's product is not listed for group 1.
        product(2, "444", OLD);
        sql("UPDATE Towar SET TypTowaru = 1 WHERE TowId = ?", noCku);
        sql("UPDATE Towar SET CKU = '' WHERE TowId = ?", noCku);
        // An extra code of type ChannelType.kolnotEmperia also sends this product as inactive.
        sql("INSERT INTO KodDod(TowId, Kolejnosc, Kod, TypKodu) VALUES(?, 1, 'Z01', ?)", weighed,
                ChannelType.kolnotEmperia.getId());

        List<DataRecord> group = all(TowarRepository.loadTowarsForAsort(1, 1, false, null, false, true, 0, session,
                false));

        // The three group-1 products, in the order the repository returns them.
        assertEquals(List.of(noCku, sellable, weighed), group.stream().map(r -> r.getInteger("TowId")).toList());
        // Only the product with a CKU and no such extra code stays active (1).
        assertEquals(List.of(0, 1, 0), group.stream().map(r -> r.getInteger("Aktywny")).toList());
    }

    @Test
    void readsTheComponentsOfACateringSet() throws Exception {
        int set = product(1, "100", OLD);
        // Napoj has Kolejnosc 2 and Danie has 1; components come back by Kolejnosc, so Napoj ends
        // up at index 1.
        int skWzId = sql("INSERT INTO SkladnikWzorca(TowIdWzorca, Nazwa, Kolejnosc, Ilosc, Cena, Obowiazkowy, Aktywny,"
                + " WyborWielu) VALUES(?, 'Napoj', 2, 1, 0, 1, 1, 1)", set);
        sql("INSERT INTO SkladnikWzorca(TowIdWzorca, Nazwa, Kolejnosc, Ilosc, Cena, Obowiazkowy, Aktywny)"
                + " VALUES(?, 'Danie', 1, 1, 0, 1, 1)", set);
        // The drink's choices: TowId 8 at Kolejnosc 2 with price 3, and TowId 7 at Kolejnosc 1
        // with no price.
        sql("INSERT INTO TowarSkladnika(SkWzId, Kolejnosc, TowId, Cena) VALUES(?, 2, 8, 3), (?, 1, 7, NULL)", skWzId,
                skWzId);

        RecordArray components = TowarRepository.readGastroSetComponents(session, false, new AppLogger("test"), set)
                .getArray("SkladnikiWzorca");

        assertEquals(2, components.size());
        DataRecord drink = (DataRecord) components.get(1);
        assertEquals("Napoj", drink.getString("Nazwa"));
        assertEquals(1, drink.getInteger("WyborWielu"));
        DataRecord first = (DataRecord) drink.getArray("TowarySkladnika").get(0);
        assertEquals(7, first.getInteger("TowIdProduktu"));
        // A NULL price leaves no Cena key and gives CenaZKartyTow 0 on the first choice, TowId 7.
        assertFalse(first.has("Cena"));
        assertEquals(0, first.getInteger("CenaZKartyTow"));
    }

    @Test
    void givesTheShopPriceOrTheDefault() throws Exception {
        sql("INSERT INTO SklepFlagi(TowId, SklepId, NarzCenaDet) VALUES(1, 10, 12.5), (2, 10, NULL)");
        CashbackAmount fallback = Amount.valueOf(9);

        // Shop 10 has its own price of 12.5 for product 1.
        assertEquals(Amount.parse("12.5"), TowarRepository.sklepPriceOrDefault(10, 1, fallback, session, false));
        // A NULL shop price falls back to the default.
        assertEquals(fallback, TowarRepository.sklepPriceOrDefault(10, 2, fallback, session, false));
        // Shop 20 has no row, so the default is returned.
        assertEquals(fallback, TowarRepository.sklepPriceOrDefault(20, 1, fallback, session, false));
    }

    @Test
    void findsTheActiveShopOfAWarehouse() throws Exception {
        sql("INSERT INTO Kontrahent(KontrId, Aktywny) VALUES(10, 1), (20, 1), (30, 0)");
        sql("INSERT INTO Sklep(SklepId, MagId) VALUES(10, 1), (20, 1), (30, 2)");

        // The active shops 10 and 20 both sit on warehouse 1; the lookup returns 10.
        assertEquals(10, TowarRepository.findSklepForMagazyn(1, session, null, false).getInteger("SklepId"));
        // Warehouse 2 has only the inactive shop 30, so the result is null.
        assertNull(TowarRepository.findSklepForMagazyn(2, session, null, false));
    }

    @Test
    void addsAndSubtractsStockRecomputingTheWarehousePrice() throws Exception {
        int a = product(1, "111", OLD);
        sql("INSERT INTO Istw(TowId, MagId, StanMag, BlokadaMag, CenaMag) VALUES(?, 1, 10, 0, 2)", a);

        // Adds 5 at price 4 to a stock of 10 at 2, giving 15 at (10 × 2 + 5 × 4) / 15 = 40/15 =
        // 2.6667.
        TowarRepository.updateStanMag(a, 1, Amount.valueOf(5), Amount.valueOf(4), 1, session);
        // With flag 0 the 3 are taken off, leaving 12; the price of 100 does not move CenaMag,
        // which stays at 2.6667.
        TowarRepository.updateStanMag(a, 1, Amount.valueOf(3), Amount.valueOf(100), 0, session);

        DataRecord istw = TowarRepository.findIstw(a, 1, session, false);
        assertDecimal("12", istw.getDecimal("StanMag"));
        assertDecimal("2.6667", istw.getDecimal("CenaMag"));
        // updateStanMag also stamps the product's Zmiana with a time after NEW.
        assertTrue(TowarRepository.findTowar(a, session, false).getDate("Zmiana").after(NEW.toDate()));
    }

    @Test
    void reservesBlocksAndReleasesStock() throws Exception {
        int a = product(1, "111", OLD);
        sql("INSERT INTO Istw(TowId, MagId, StanMag, BlokadaMag, CenaMag) VALUES(?, 1, 10, 0, 2)", a);

        // 8 of the 10 fit, so the reservation is accepted.
        assertTrue(TowarRepository.tryReserveStan(a, 1, Amount.valueOf(8), false, session));
        TowarRepository.updateBlokadaMag(a, 1, Amount.valueOf(2), session);
        TowarRepository.releaseBlokadaMag(a, 1, Amount.valueOf(6), session);

        DataRecord istw = TowarRepository.findIstwByIds(new HashSet<>(Set.of(a)), 1, session, false).get(a);
        // After reserving 8, blocking 2 and releasing 6, the row ends with a stock of 4 and no
        // block.
        assertDecimal("4", istw.getDecimal("StanMag"));
        assertDecimal("0", istw.getDecimal("BlokadaMag"));
    }

    @Test
    void reservationMustStayWithinTheStock() throws Exception {
        int a = product(1, "111", OLD);
        int none = product(1, "222", OLD);
        sql("INSERT INTO Istw(TowId, MagId, StanMag, BlokadaMag) VALUES(?, 1, 10, 8), (?, 1, 0, 0)", a, none);

        // A stock of 10 with 8 blocked leaves 2 free: 3 is refused and 2 is accepted.
        assertFalse(TowarRepository.tryReserveStan(a, 1, Amount.valueOf(3), false, session));
        assertTrue(TowarRepository.tryReserveStan(a, 1, Amount.valueOf(2), false, session));
        // With no stock, 1 is refused unless the fourth argument is true.
        assertFalse(TowarRepository.tryReserveStan(none, 1, Amount.valueOf(1), false, session));
        assertTrue(TowarRepository.tryReserveStan(none, 1, Amount.valueOf(1), true, session));
        // Warehouse 2 has no Istw row, so even with true the reservation fails.
        assertFalse(TowarRepository.tryReserveStan(none, 2, Amount.valueOf(1), true, session));
    }

    @Test
    void adjustsStockAndGivesTheWarehousePrice() throws Exception {
        int a = product(1, "111", OLD);
        sql("INSERT INTO Istw(TowId, MagId, StanMag, BlokadaMag, CenaMag) VALUES(?, 1, 10, 0, 2.5)", a);

        // Takes 1.5 off a stock of 10 and returns the row's CenaMag of 2.5.
        CashbackAmount price = TowarRepository.adjustStanAndGetCena(a, 1, Amount.parse("1.5"), true, true, session,
                false, null);

        assertEquals(Amount.parse("2.5"), price);
        assertDecimal("8.5", TowarRepository.findIstw(a, 1, session, false).getDecimal("StanMag"));
        // With no row for warehouse 2 the result is Amount.ZERO.
        assertEquals(Amount.ZERO, TowarRepository.adjustStanAndGetCena(a, 2, Amount.ONE, true, true, session, false,
                null));
    }

    @Test
    void createsOnlyTheMissingStockRows() throws Exception {
        int a = product(1, "111", OLD);
        sql("INSERT INTO Magazyn(MagId) VALUES(1), (2), (3)");
        sql("INSERT INTO Istw(TowId, MagId, StanMag, BlokadaMag, CenaMag) VALUES(?, 1, 10, 0, 2)", a);

        // Creates rows only for warehouses that lack one; 3.5 becomes the CenaMag of the new rows.
        TowarRepository.createIstwRows(a, dec("3.5"), session, false);

        HashMap<Integer, DataRecord> rows = new HashMap<>();
        for (int magId = 1; magId <= 3; magId++) {
            rows.put(magId, TowarRepository.findIstw(a, magId, session, false));
        }
        // The existing row keeps its stock of 10 and price of 2; the new row for warehouse 3
        // starts at 0 with 3.5.
        assertDecimal("10", rows.get(1).getDecimal("StanMag"));
        assertDecimal("2", rows.get(1).getDecimal("CenaMag"));
        assertDecimal("0", rows.get(3).getDecimal("StanMag"));
        assertDecimal("3.5", rows.get(3).getDecimal("CenaMag"));
    }

    @Test
    void insertsAndUpdatesAProductWithItsSetComponents() throws Exception {
        MutableDataRecord choice = new MutableDataRecord();
        choice.put("Ordinal", 1);
        choice.put("ProductId", 7);
        ArrayValue choices = new ArrayValue(ColumnType.STRUCT);
        choices.add(choice);
        MutableDataRecord component = new MutableDataRecord();
        component.put("Ordinal", 1);
        component.put("Name", "Napoj");
        component.put("Type", 1);
        component.put("Quantity", dec("1"));
        component.put("Price", dec("0"));
        component.put("Produkty", choices);
        ArrayValue components = new ArrayValue(ColumnType.STRUCT);
        components.add(component);
        MutableDataRecord towar = new MutableDataRecord();
        towar.put("AsId", 1);
        towar.put("JMId", 1);
        towar.put("Nazwa", "Zestaw");
        towar.put("Skrot", "ZES");
        towar.put("Kod", "500");
        towar.put("Stawka", 23);
        // On insert the components go under Skladniki; the update below passes them as GastroSet.
        towar.put("Skladniki", components);

        // Without a TowId the record is inserted and its new id is returned.
        int towId = TowarRepository.saveTowar(towar, session, "", false);
        MutableDataRecord update = new MutableDataRecord();
        update.put("TowId", towId);
        update.put("Nazwa", "Zestaw dnia");
        update.put("GastroSet", components);
        // With TowId set the save updates; Kod is not in this record, so it keeps 500.
        TowarRepository.saveTowar(update, session, "", false);
        component.put("Name", "Deser");
        // Saving again after renaming the component replaces the stored components: one remains,
        // named Deser.
        TowarRepository.saveTowar(update, session, "", false);

        DataRecord saved = TowarRepository.findTowar(towId, session, false);
        assertEquals("Zestaw dnia", saved.getString("Nazwa"));
        assertEquals("500", saved.getString("Kod"));
        // saveTowar fills Rezerwa2 although the test never set it.
        assertEquals("0.0;0.0", saved.getString("Rezerwa2"));
        RecordArray read = TowarRepository.readGastroSetComponents(session, false, new AppLogger("test"), towId)
                .getArray("SkladnikiWzorca");
        assertEquals(1, read.size());
        assertEquals("Deser", ((DataRecord) read.get(0)).getString("Nazwa"));
        DataRecord product = (DataRecord) ((DataRecord) read.get(0)).getArray("TowarySkladnika").get(0);
        // ProductId 7 of the choice reads back as TowIdProduktu.
        assertEquals(7, product.getInteger("TowIdProduktu"));
    }

    @Test
    void addsAnExtraCode() throws Exception {
        int a = product(1, "111", OLD);
        MutableDataRecord kodDod = new MutableDataRecord();
        kodDod.put("TowId", a);
        kodDod.put("Kolejnosc", 1);
        kodDod.put("Skrot", "X");
        kodDod.put("Kod", "5900");
        kodDod.put("PoziomCen", 1);
        kodDod.put("PrefPLU", 0);

        // insertKodDod gives 1 here, and the code lookup then finds the product by this extra
        // code.
        assertEquals(1, TowarRepository.insertKodDod(kodDod, session, false));
        assertEquals(a, TowarRepository.findTowarIdByCode("5900", session, false));
    }

    @Test
    void setsAndReadsTheEvidencePrice() throws Exception {
        int a = product(1, "111", OLD);

        TowarRepository.updateCenaEw(session, a, dec("3.25"), false);

        assertEquals(Amount.parse("3.25"), TowarRepository.findCenaEw(a, session, false));
        // A product without a row gives Amount.ZERO.
        assertEquals(Amount.ZERO, TowarRepository.findCenaEw(a + 1, session, false));
    }

    @Test
    void weightedPriceFollowsTheStockBeforeTheDelivery() {
        // An old price of 3 on a stock of 2 plus 1 delivered at 4 gives (3 × 2 + 4 × 1) / (2 + 1)
        // = 10/3, shown as 3.3333.
        assertEquals(Amount.parse("3.3333"),
                PriceCalculator.weightedPrice(Amount.valueOf(3), Amount.valueOf(2), Amount.valueOf(4), Amount.ONE));
        // A negative stock before the delivery gives the delivery price, 4.
        assertEquals(Amount.valueOf(4),
                PriceCalculator.weightedPrice(Amount.valueOf(3), Amount.valueOf(-2), Amount.valueOf(4), Amount.ONE));
        // A negative delivery quantity keeps the old price, 3.
        assertEquals(Amount.valueOf(3), PriceCalculator.weightedPrice(Amount.valueOf(3), Amount.valueOf(2),
                Amount.valueOf(4), Amount.valueOf(-2)));
    }
}
