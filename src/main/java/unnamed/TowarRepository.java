/*
 * Static helpers that read and write the Towar table and the tables around it (Istw, KodDod,
 * TowWartosc, SklepFlagi, TowKraj, SkladnikWzorca, TowarSkladnika), all running SQL through DbUtil
 * on a DbSession that the caller supplies. Most methods take a closeConnection flag and either
 * release the session in a finally block or hand the flag to DbUtil. When one method calls
 * another, as createIstwRows calls findIstw or the page loaders call isZskOnlyCkuTowary, the inner
 * call usually gets false so the session stays open for the rest of the work. The methods that
 * write StanMag or BlokadaMag follow one pattern: read the Istw row, compute new values in Java,
 * write them back, then stamp Towar.Zmiana with the database clock. loadTowarPage and
 * hasChangesSince compare that Zmiana column with the caller's last sync point, so a product
 * stamped at or after it is picked up again.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Every member is static and the class has no fields, so calls share nothing but the DbSession
 * passed in; a caller that passes closeConnection=false keeps the job of releasing that session.
 */
public class TowarRepository {

    /**
     * Zwraca do pięciu cyfr następujących w tekście po znaczniku @UTA=
     * (pusty ciąg, gdy znacznika lub cyfr brak)
     */
    public static String parseUtaDigits(String utaText) {
        // The marker is matched literally: String.split takes a regular expression, but "@UTA="
        // contains no regex metacharacters, so it splits only at this exact text.
        final String UTA = "@UTA=";
        String utaStr = "";
        // A null utaText throws NullPointerException here; text without the marker returns the
        // empty string without splitting.
        if (utaText.contains(UTA)) {
            // Only the piece after the first marker is examined: "a@UTA=12@UTA=9" splits into "a",
            // "12", "9" and yields "12". split also drops trailing empty pieces, so "a@UTA=" gives
            // a one-element array and the result stays empty.
            String[] arrayUta = utaText.split(UTA);
            // A marker at the very start still works because the leading empty piece is kept:
            // "@UTA=77x" splits into "" and "77x" and yields "77".
            if ((arrayUta != null) && (arrayUta.length > 1)) {
                String tempUtaId = arrayUta[1];
                // The loop stops after five characters or at the end of the piece, whichever comes
                // first, so "@UTA=1234567" yields "12345" and "@UTA=12" yields "12" without
                // reading past the string.
                for (int i = 0; (i < 5) && (tempUtaId.length() >= (i+1)); i++) {
                    char c = tempUtaId.charAt(i);
                    // Only the ASCII characters 0 to 9 count; any other character, including a
                    // space or a letter, ends the scan at the break below.
                    if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9') {
                        utaStr += c;
                    } else {
                        // Stopping at the first non-digit means a piece such as "x123" yields the
                        // empty string, because its first character already fails the test.
                        break;
                    }
                }
            }
        }
        // The result always holds zero to five ASCII digits; a caller that converts it to a number
        // must handle the empty string.
        return utaStr;
    }
    
    /**
     * Funkcja sprawdza na podstawie kodu, czy dany towar jest ważony
     * (kod zaczyna się od 'Z'); dla towaru ważonego wynik zależy od ceny
     * zwracanej przez PriceCalculator.
     * @param towId - identyfikator towaru
     * @param magId - identyfikator magazynu
     * @param dbSession - sesja do bazy danych
     * @return - 1 gdy towar nie jest ważony lub warunek ceny jest spełniony, w przeciwnym razie 0
     * @throws DbException - rzuca wyjątek jeśli wystąpi problem z odczytem danych
     */
    static int codeFlag(int towId, int magId, DbSession dbSession) throws DbException {
        // The code is fetched for the kolnotEmperia channel and trimmed before the test, so a
        // stored value such as " Z100" still counts as starting with Z.
        final String dbCode = ProductLookup.getCode(towId, ChannelType.kolnotEmperia.getId(), dbSession, false).trim();
        // The length check keeps charAt from failing on an empty code. An empty code, or one
        // starting with any other character, lowercase z included, falls through to return 1
        // without the price lookup.
        if (dbCode.length() > 0 && dbCode.charAt(0) == 'Z') {
            // To jest towar ważony
            return PriceCalculator.getWarehousePrice(towId, magId, dbSession, false).isPositive() ? 1 : 0;
        }
        // To nie jest towar ważony
        return 1;
    }
    
    /**
     * Loads the whole Towar row for one Towid through TowarRowMapper. closeConnection goes
     * straight to querySingle, so any release happens there rather than in a finally block here.
     */
    public static DataRecord findTowar(int towId, DbSession dbSession, boolean closeConnection) throws DbException {
        DataRecord towar = null;
        // The single ? placeholder is bound by position, index 1, on the lines below.
        String query = "SELECT * FROM Towar WHERE Towid=? ";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        towar = DbUtil.querySingle(dbSession, query, params, new TowarRowMapper(), closeConnection);
        return towar;
    }
    
    /**
     * Funkcja ładuje z bazy danych wszystkie rekordy towarów po przekazanym w argumencie zestawie identyfikatorów towarów.
     * @param towIds - zestaw identyfikatorów towarów.
     * @return - zestaw rekordów towarów w formie mapy.
     * @throws DbException
     */
    public static HashMap<Integer, DataRecord> findTowarsByIds(HashSet<Integer> towIds, DbSession dbSession,
            boolean closeConnection) throws DbException {
        // The map is created before the try, so the early return for an empty set still passes
        // through the finally block, which releases the session when closeConnection is true.
        HashMap<Integer, DataRecord> result = new HashMap<>();
        try {
            // An empty set returns an empty map without touching the database; otherwise
            // idSetToSql would produce "()" and leave the IN clause empty.
            if (towIds.isEmpty()) {
                return result;
            }
            // The IDs are written into the SQL text rather than bound. They are Integers, so the
            // text holds only digits, minus signs and commas: {3, 7} becomes "(3,7)" in the set's
            // iteration order.
            String idString = idSetToSql(towIds);
            String query = "SELECT * FROM Towar WHERE Towid IN " + idString;
            ArrayList params = DbUtil.newParams();
            // No row mapper is given, so raw records come back. false keeps the session open while
            // the rows are read, and the finally block does the release.
            DeviceIterator iterator = DbUtil.query(dbSession, query, params, (RowMapper) null, false);
            while (iterator.hasNext()) {
                DataRecord record = iterator.next();
                // Rows are keyed by their towid column. An ID that matches no Towar row is simply
                // absent from the map, and a second row with the same towid would replace the
                // first.
                result.put(record.getInteger("towid"), record);
            }
            // The iterator is closed before returning, ahead of the session release in the finally
            // block.
            iterator.close();
            return result;
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }
    
    public static DataRecord findTowarByCode(String kod, DbSession dbSession,  boolean closeConnection) throws DbException {
        try {
            // The first lookup matches the main Kod column and only rows with Aktywny=1, so an
            // inactive product with this code is not returned even though it exists.
            String query = "SELECT Towar.* FROM Towar WHERE Towar.kod=?  AND Towar.Aktywny=1";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param(1, kod));
            // false keeps the session open because a second query may follow; release is left to
            // the finally block.
            DataRecord towar = DbUtil.querySingle(dbSession, query, params, new TowarRowMapper(), false);
            // A hit on Towar.kod returns at once, so KodDod is consulted only when no active
            // product has this main code.
            if (towar != null) {
                return towar;
            }
            // Fallback through KodDod: the product is found by one of its KodDod codes and is
            // still limited to Aktywny=1. The same params list is reused because this query also
            // has a single ? that takes the code.
            query = "SELECT Towar.* FROM Towar , KodDod WHERE Towar.TowId=KodDod.TowId AND KOdDod.Kod=? AND Towar.Aktywny=1";
            towar = DbUtil.querySingle(dbSession, query, params, new TowarRowMapper(), false);
            return towar;
        } finally {
            // Release runs after either lookup path and also when a query throws.
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    public static void saveTowWartosc(int towId, int parId, int wartosc, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // The pair (TowId, ParId) is rewritten by deleting all existing rows for it and
            // inserting one new row, so however many rows the pair had before, the insert leaves
            // one row holding the given Wartosc.
            String query = "DELETE FROM TowWartosc WHERE TowId = :towid AND ParId = :parid";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("towid", towId));
            params.add(DbUtil.param("parid", parId));
            // false keeps the session open for the insert that follows; the finally block releases
            // it.
            DbUtil.execute(dbSession, query, params, "", false);
            query = "INSERT TowWartosc(TowId,ParId,Wartosc) VALUES(:towid,:parid,:wartosc)";
            // A fresh list is built for the insert because it binds three names, including
            // :wartosc, which the delete does not use.
            params = DbUtil.newParams();
            params.add(DbUtil.param("towid", towId));
            params.add(DbUtil.param("parid", parId));
            params.add(DbUtil.param("wartosc", wartosc));
            DbUtil.execute(dbSession, query, params, "", false);
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    public static RecordArray loadTowWartosc(int towId, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // The inner JOIN on ParWartosc keeps only TowWartosc rows whose (parid, wartosc) pair
            // also appears in ParWartosc; rows for this product with any other value are left out.
            // Results come ordered by parid.
            String query = "SELECT TowWartosc.Towid as towid, TowWartosc.parid as parid ,TowWartosc.wartosc as wartosc FROM TowWartosc Join ParWartosc on (TowWartosc.parid = ParWartosc.parid AND TowWartosc.wartosc = ParWartosc.wartosc)WHERE TowWartosc.Towid = :towid order by TowWartosc.parid";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("towid", towId));
            // All rows are copied into an in-memory STRUCT array, so the cursor can be closed and
            // the session released before the caller reads them; a product with no matching rows
            // gives an empty array.
            ArrayValue result = new ArrayValue(ColumnType.STRUCT);
            DeviceIterator towWartoscIter = DbUtil.query(dbSession, query, params, new WartoscRowMapper(), false);
            while (towWartoscIter.hasNext()) {
                result.add(towWartoscIter.next());
            }
            towWartoscIter.close();
            return result;
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    public static boolean isDrukFiskPrzydzial(DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // closeConnection is handed to SystemSettings.getValue, which therefore owns the
            // release; there is no finally block here.
            String drukFiskPrzydzialAsortymentow = SystemSettings.getValue("Sprzedaz", "DrukFiskPrzydzialAsortymentow",
                    dbSession, closeConnection);
            // Only the exact text "1" gives true; null, "0", " 1" or any other value gives false.
            if (drukFiskPrzydzialAsortymentow != null && drukFiskPrzydzialAsortymentow.equals("1")) {
                return true;
            } else {
                return false;
            }
        } catch(DbException e) {
            throw e;
        } catch(MissingFieldException e2) {
            // A MissingFieldException from the settings lookup yields false instead of an error.
            return false;
        }
    }
    
    public static boolean isZskOnlyCkuTowary(DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // The value must equal "1" exactly. If find returns null or getValue returns null, the
            // NullPointerException that follows is caught below, so the caller gets a DbException
            // rather than false, unlike with isDrukFiskPrzydzial.
            boolean zskOnlyCkuTowary = ConfigStore.find(dbSession, "Kasy", "ZSKWysylacTylkoTowaryZCKU", false).getValue().equals("1");
            return zskOnlyCkuTowary;
        } catch(Throwable t) {
            // Every Throwable, unchecked ones included, is wrapped in a DbException that reuses
            // its message and keeps it as the cause.
            throw new DbException(t.getMessage(), t);
        } finally {
            // The release runs on success and on failure; loadTowarPage and loadTowarsForAsort
            // call this with false so their session stays open for their own query.
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Returns one page of changed products for incremental sync. Paging works by key: only rows
     * with Towar.TowId above lastId, sorted by TowId, at most 500 rows, so a caller fetches the
     * next page by passing the largest TowId it received. closeConnection goes to DbUtil.query;
     * there is no finally block here.
     */
    public static DeviceIterator loadTowarPage(ChangeSet lastSync, int lastId, int kasaId, boolean useSklep, boolean useKasa, boolean drukFiskPrzydzial, Integer sklepId, int magId, int magIdCentr, boolean showBarcodes, boolean emperia, int kraj_id, DbSession dbSession, boolean closeConnection) throws DbException {
        // The default statement limits rows with "top 500" in the select list. For MySQL and
        // PostgreSQL the prefix is replaced by one without it and " limit 500" is appended at the
        // end, so both places must change together.
        String query = "SELECT top 500 Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod,  KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
        if (dbSession.getDialect() == DbDialect.MYSQL || dbSession.getDialect() == DbDialect.POSTGRESQL) {
            query = "SELECT Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod,  KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
        }
        // With drukFiskPrzydzial, a correlated subquery adds a Przydzial column: 1 when the
        // product's AsId is assigned to kasaId in Przydzial, NULL otherwise. Products are then not
        // filtered by assignment.
        if (drukFiskPrzydzial) {
            query += ", (select 1 from Przydzial p where Towar.AsId = p.AsId and p.KasaId=:dKasaId) as Przydzial ";
        }
        query += " , Powiazanie.IleWOpak AS IleWOpak, SledzPartii ";
        // Each product gets StanMag from its Istw row in magId; the correlated subquery yields
        // NULL when that warehouse has no Istw row, and the product is still returned.
        query += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
        // StanMagCentr is selected only for a positive magIdCentr, and :dMagIdCentr is bound under
        // the same test further down, which keeps placeholders and parameters in step.
        if (magIdCentr > 0) {
            query += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagIdCentr) as StanMagCentr ";
        }
        // The shop columns need both useSklep and a positive sklepId. When useSklep is true,
        // sklepId must not be null, since intValue() would throw NullPointerException; with
        // useSklep false the && stops first and null is accepted.
        if (useSklep && sklepId.intValue() > 0) {
            query += ", SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.NarzCenaHurt AS SklepCenaHurt ";
            query += ", SklepFlagi.narzCenaNoc AS SklepCenaNoc , SklepFlagi.NarzCenaDod AS SklepCenaDod ";
            query += ", SklepFlagi.narzCenaOtwarta AS SklepCenaOtwarta , SklepFlagi.zmiana AS SklepZmiana";
        }
        //TowKraj
        if (kraj_id > 0) {
            // Country-specific rate and price columns come from TowKraj, aliased tk, which is
            // joined below only when kraj_id is positive.
            query += ", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana";
        }
        query += " FROM Towar ";
        query += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
        //TowKraj
        if (kraj_id > 0) {
            // This is an inner join, so with a positive kraj_id, products that lack a TowKraj row
            // for that country drop out of the page. kraj_id is an int, so its decimal text goes
            // into the SQL directly.
            query += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(kraj_id) + ") ";
        }            
        if (useSklep && sklepId.intValue() > 0) {
            // The LEFT JOIN keeps products that have no SklepFlagi row for the shop; their Sklep
            // columns come back NULL.
            query += " LEFT JOIN SklepFlagi ON (Towar.towid=sklepflagi.towid and sklepid = :dSklepId) ";
        }
        // Both outer joins can multiply rows: a product with two KodDod rows appears twice, once
        // per code, and each such row counts toward the 500-row limit.
        query += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid) ";
        query += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
        // The change conditions sit inside parentheses so the OR alternatives added below cannot
        // escape the AND filters appended after them. Towar.Zmiana is compared inclusively (>=),
        // while the SklepFlagi and TowKraj comparisons added below are strict (>).
        query += " WHERE ( Towar.Zmiana>=:dZmiana ";
        if (useSklep && sklepId.intValue() > 0) {
            // A product also counts as changed when its shop-specific row changed after lastSync,
            // even if its Towar row did not.
            query += " OR sklepFlagi.zmiana>:dZmiana1 ";
        }
        //TowKraj
        if (kraj_id > 0) {
            // In the same way, a change after lastSync in the product's TowKraj row for this
            // country brings it into the page.
            query += " OR tk.Zmiana>:dZmiana2 ";
        }
        query += " ) ";
        // Gdy nie używamy przydziału, a podaliśmy numer kasy,
        // wysyłamy tylko towary z grup przypisanych do danej kasy
        if (useKasa && !drukFiskPrzydzial) {
            // The two uses of :dKasaId exclude each other: the Przydzial column needs
            // drukFiskPrzydzial and this filter needs it off, so the placeholder appears at most
            // once in the text.
            query += " AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
        }
        // This is the paging key; with lastId 0 the first page starts at the lowest TowId above 0.
        query += " and Towar.TowId>:dLastTowId ";
        query += " ORDER BY Towar.Towid";
        if (dbSession.getDialect() == DbDialect.MYSQL || dbSession.getDialect() == DbDialect.POSTGRESQL) {
            query += " limit 500";
        }
        ArrayList params = DbUtil.newParams();
        // Every placeholder is named, so values are matched by name; dLastTowId, dZmiana and
        // dMagId are needed in every form of the statement.
        params.add(DbUtil.param("dLastTowId", lastId));
        // The two branches differ only in dSklepId and dZmiana1, which match the SklepFlagi join
        // and condition added under the same test.
        if(useSklep && sklepId.intValue() > 0) {
            params.add(DbUtil.param("dSklepId", sklepId));
            params.add(DbUtil.param("dZmiana", lastSync));
            params.add(DbUtil.param("dZmiana1", lastSync));
            //TowKraj
            params.add(DbUtil.param("dZmiana2", lastSync));
            params.add(DbUtil.param("dMagId", magId));
            // dKasaId is bound when useKasa or drukFiskPrzydzial is true. That covers both places
            // the placeholder can appear: the Przydzial column when drukFiskPrzydzial is set, and
            // the assignment filter when useKasa is set without it.
            if (useKasa || drukFiskPrzydzial) {
                params.add(DbUtil.param("dKasaId", kasaId));
            }
        } else {
            // This branch has no shop placeholders, so only the shared values are bound. dZmiana2
            // is bound in both branches whether or not kraj_id added its placeholder.
            params.add(DbUtil.param("dZmiana", lastSync));
            //TowKraj
            params.add(DbUtil.param("dZmiana2", lastSync));                        
            params.add(DbUtil.param("dMagId", magId));
            if (useKasa || drukFiskPrzydzial) {
                params.add(DbUtil.param("dKasaId", kasaId));
            }
        }
        if (magIdCentr > 0) {
            params.add(DbUtil.param("dMagIdCentr", magIdCentr));
        }
        // The setting is read on each call with false, so the check runs on the same open session
        // before the page query.
        boolean useSpecialMapper = isZskOnlyCkuTowary(dbSession, false);
        // The mapper is told to handle the Przydzial column only when both flags are set; with
        // drukFiskPrzydzial alone the column is still selected, but handlePrzydzial is false.
        boolean handlePrzydzial = useKasa && drukFiskPrzydzial;
        // The iterator is returned open and not closed here; closeConnection is handed to
        // DbUtil.query unchanged.
        DeviceIterator towarIterator = DbUtil.query(dbSession, query, params, new TowarRecordMapper(dbSession, showBarcodes, magId, emperia, handlePrzydzial, useSpecialMapper), closeConnection);
        return towarIterator;
    }

    /**
     * Reads the components of the set product towId on two levels: SkladnikWzorca rows ordered by
     * Kolejnosc, then, for each one, its TowarSkladnika rows, also ordered by Kolejnosc. The
     * result is a record with a SkladnikiWzorca array, and each element of that array carries a
     * TowarySkladnika array.
     */
    static public DataRecord readGastroSetComponents(DbSession dbSession, boolean closeConnection, AppLogger logger, int towId) throws DbException, MissingFieldException {
        StringBuilder queryToBuild = new StringBuilder("");

        queryToBuild.append("SELECT *\n");
        queryToBuild.append("FROM SkladnikWzorca\n");
        queryToBuild.append("WHERE TowIdWzorca = :TowIdWzorca\n");
        queryToBuild.append("ORDER BY Kolejnosc\n");

        String query = queryToBuild.toString();
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("TowIdWzorca", towId));

        // przygotowanie zapytania
        queryToBuild = new StringBuilder("");

        // The item query is built once, outside the loop, and run once per SkladnikWzorca row with
        // only its SkWzId bound again.
        queryToBuild.append("SELECT *\n");
        queryToBuild.append("FROM TowarSkladnika\n");
        queryToBuild.append("WHERE SkWzId = :SkWzId\n");
        queryToBuild.append("ORDER BY Kolejnosc\n");

        String towarySladnikaqQuery = queryToBuild.toString();
        // One parameter list is shared by all inner queries; it is cleared before each use so only
        // the current SkWzId is bound.
        ArrayList sladnikParam = DbUtil.newParams();
        // Both iterators are declared outside the try so the finally block can close whichever one
        // is still open when an exception cuts the loops short.
        DeviceIterator sladnikIter = null;
        DeviceIterator skladnikComIter = null;
        ArrayValue skladnikArray = new ArrayValue(ColumnType.STRUCT);

        try {
            // false keeps the session open, since the inner queries run on the same session while
            // this outer cursor is still being read.
            skladnikComIter = DbUtil.query(dbSession, query, params, (RowMapper) null, false);

            if (skladnikComIter != null) {
                while (skladnikComIter.hasNext()) {
                    DataRecord skladnik = skladnikComIter.next();
                    MutableDataRecord skladnikRecord = new MutableDataRecord();
                    // The SkWzId is read once and used both in the output record and as the key
                    // for the inner query.
                    int id = skladnik.getInteger("SkWzId");
                    skladnikRecord.put("SkWzId", Integer.valueOf(id));
                    // These component columns are read unconditionally; a missing one raises
                    // MissingFieldException, which the catch below logs and rethrows.
                    skladnikRecord.put("Nazwa", skladnik.getString("Nazwa"));
                    skladnikRecord.put("Kolejnosc", skladnik.getInteger("Kolejnosc"));
                    skladnikRecord.put("Ilosc", skladnik.getDecimal("Ilosc"));
                    skladnikRecord.put("Cena", skladnik.getDecimal("Cena"));
                    skladnikRecord.put("Obowiazkowy", skladnik.getInteger("Obowiazkowy"));
                    skladnikRecord.put("Aktywny", skladnik.getInteger("Aktywny"));
                    skladnikRecord.put("Zmiana", skladnik.getDate("Zmiana"));

                    // WyborWielu, CzyDodatek and RozneCeny are optional: each is copied only when
                    // the column exists and is not NULL. Otherwise the output record simply lacks
                    // the key, and a table without these columns can still be read.
                    if (skladnik.has("WyborWielu")) {
                        if (skladnik.getValue("WyborWielu") != null) {
                            skladnikRecord.put("WyborWielu", skladnik.getInteger("WyborWielu"));
                        }
                    }
                    if (skladnik.has("CzyDodatek")) {
                        if (skladnik.getValue("CzyDodatek") != null) {
                            skladnikRecord.put("CzyDodatek", skladnik.getInteger("CzyDodatek"));
                        }
                    }
                    if (skladnik.has("RozneCeny")) {
                        if (skladnik.getValue("RozneCeny") != null) {
                            skladnikRecord.put("RozneCeny", skladnik.getInteger("RozneCeny"));
                        }
                    }

                    // przygotowanie zapytania wyszukiwania towarów składnika
                    sladnikParam.clear();
                    // The list was cleared just before, so this binds only the current component's
                    // SkWzId.
                    sladnikParam.add(DbUtil.param("SkWzId", id));

                    // zapytanie bazy o towary składnika zestawu
                    sladnikIter = DbUtil.query(dbSession, towarySladnikaqQuery, sladnikParam, (RowMapper) null, false);
                    // Each component gets its own item array, which stays empty when the inner
                    // query returns nothing.
                    ArrayValue towarySkladnika = new ArrayValue(ColumnType.STRUCT);

                    if (sladnikIter != null) {
                        while (sladnikIter.hasNext()) {
                            DataRecord sladnik = sladnikIter.next();
                            MutableDataRecord sladnikRecord = new MutableDataRecord();
                            sladnikRecord.put("Kolejnosc", sladnik.getInteger("Kolejnosc"));
                            // The item's TowId is stored under the key TowIdProduktu.
                            sladnikRecord.put("TowIdProduktu", sladnik.getInteger("TowId"));

                            // Domyslny, Cena and Ilosc are optional in the same way as the
                            // component's optional columns: when a column is absent or NULL, its
                            // key is left out.
                            if (sladnik.has("Domyslny")) {
                                if (sladnik.getValue("Domyslny") != null) {
                                    sladnikRecord.put("Domyslny", sladnik.getInteger("Domyslny"));
                                }
                            }
                            if (sladnik.has("Cena")) {
                                if (sladnik.getValue("Cena") != null) {
                                    sladnikRecord.put("Cena", sladnik.getDecimal("Cena"));
                                }
                            }
                            if (sladnik.has("Ilosc")) {
                                if (sladnik.getValue("Ilosc") != null) {
                                    sladnikRecord.put("Ilosc", sladnik.getDecimal("Ilosc"));
                                }
                            }

                            // Unlike the other optional fields, CenaZKartyTow is always present in
                            // the item record and defaults to 0 when the column is missing or
                            // NULL.
                            Integer cenaZKartyTow = 0;
                            if (sladnik.has("CenaZKartyTow")) {
                                if (sladnik.getValue("CenaZKartyTow") != null) {
                                    cenaZKartyTow = sladnik.getInteger("CenaZKartyTow");
                                }
                            }
                            sladnikRecord.put("CenaZKartyTow", cenaZKartyTow);

                            towarySkladnika.add(sladnikRecord);
                        }
                        // The inner cursor is closed after each component and the variable set to
                        // null, so the finally block closes only a cursor left open by an
                        // exception and never closes one twice.
                        sladnikIter.close();
                        sladnikIter = null;
                    }
                    // Items are attached before the component is appended, so each element of
                    // SkladnikiWzorca already holds its complete TowarySkladnika array.
                    skladnikRecord.put("TowarySkladnika", towarySkladnika);
                    skladnikArray.add(skladnikRecord);
                }
            }
        } catch(MissingFieldException me) {
            // Both exception types are logged at SEVERE with the same message and then rethrown
            // unchanged, so callers still see the original type.
            logger.log(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", me);
            throw me;
        } catch(DbException e) {
            logger.log(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", e);
            throw e;
        } finally {
            // Cleanup closes the inner cursor, then the outer one, and only then releases the
            // session when closeConnection is true.
            if (sladnikIter != null) {
                sladnikIter.close();
            }
            if (skladnikComIter != null) {
                skladnikComIter.close();
            }
            if (closeConnection) {
                dbSession.release();
            }
        }

        // The result is built after the try, so it is returned only when every read succeeded; a
        // product with no components gives an empty SkladnikiWzorca array.
        MutableDataRecord result = new MutableDataRecord();
        result.put("SkladnikiWzorca", skladnikArray);

        return result;
    }
    
    /**
     * Loads every product in one Asid in a single query, with no change filter and no paging.
     * Sorting puts higher TypTowaru first, then ascending Towid. closeConnection goes to
     * DbUtil.query unchanged.
     */
    public static DeviceIterator loadTowarsForAsort(int asid, int magId, boolean useSklep, Integer sklepId, boolean showBarcodes, boolean emperia, int kraj_id, DbSession dbSession, boolean closeConnection) throws DbException {
        String query = "SELECT Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, ";
        query += " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa ,Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
        query += " , Powiazanie.IleWOpak AS IleWOpak ";
        query += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
        // Here useSklep alone turns on the shop join, with no test on sklepId, and only
        // SklepCenaDet and SklepZmiana are selected, fewer shop columns than loadTowarPage takes.
        if (useSklep) {
            query += " ,SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.zmiana AS SklepZmiana";
        }
        //TowKraj
        if (kraj_id > 0) {
            query += ", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana";
        }
        
        query += " FROM Towar ";
        query += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
        //TowKraj
        if (kraj_id > 0) {
            // This is an inner join, as in loadTowarPage: with a positive kraj_id, products
            // without a TowKraj row for that country are left out.
            query += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(kraj_id) + ") ";
        }        
        if (useSklep) {
            query += " LEFT JOIN SklepFlagi ON (Towar.towid = Sklepflagi.towid and SklepFlagi.Sklepid = :dSklepId) ";
        }
        // The outer joins can return a product more than once, one row per KodDod code.
        query += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
        query += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid)  WHERE Towar.Asid  = :dAsId";
        query += " ORDER BY Towar.TypTowaru DESC, Towar.Towid";
        ArrayList params = DbUtil.newParams();
        // Both branches bind dAsId and dMagId; the useSklep branch adds dSklepId for the
        // SklepFlagi join.
        if (useSklep) {
            params.add(DbUtil.param("dSklepId", sklepId));
            params.add(DbUtil.param("dAsId", asid));
            params.add(DbUtil.param("dMagId", magId));
        } else {
            params.add(DbUtil.param("dAsId", asid));
            params.add(DbUtil.param("dMagId", magId));
        }
        boolean useSpecialMapper = isZskOnlyCkuTowary(dbSession, false);
        // This statement never selects a Przydzial column, and the mapper is given false for
        // handling it.
        DeviceIterator towarIterator = DbUtil.query(dbSession, query, params, new TowarRecordMapper(dbSession, showBarcodes, magId, emperia, false, useSpecialMapper), closeConnection);
        return towarIterator;
    }

    static public CashbackAmount sklepPriceOrDefault(int sklepId, int towId, CashbackAmount defaultPrice, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // Only the shop-specific retail price column is read, for one towid and sklepid pair,
            // through positional placeholders.
            String query = "SELECT narzCenadet AS SklepCenaDet FROM SklepFlagi where towid = ? and sklepid = ?";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param(1, towId));
            params.add(DbUtil.param(2, sklepId));
            DataRecord sklepFlagiRecord = DbUtil.querySingle(dbSession, query, params, (RowMapper) null, false);
            if (sklepFlagiRecord != null) {
                // The stored price wins only when the row exists and the value is not NULL;
                // otherwise defaultPrice is returned unchanged. For example, a row holding 4.99
                // returns Amount.of(4.99), while a NULL value or a missing row returns
                // defaultPrice.
                if (sklepFlagiRecord.has("SklepCenaDet") && sklepFlagiRecord.getDecimal("SklepCenaDet") != null) {
                    return Amount.of(sklepFlagiRecord.getDecimal("SklepCenaDet"));
                } else {
                    return defaultPrice;
                }
            } else {
                return defaultPrice;
            }
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    static void updateCenaEw(DbSession dbSession, int towId, BigDecimal cenaEw, boolean closeConnection) throws DbException {
        // Only CenaEw is changed; unlike the stock methods, this statement does not stamp Zmiana.
        // closeConnection goes straight to DbUtil.execute.
        String query = "UPDATE Towar SET CenaEw=:CenaEw WHERE TowId=:TowId";
        ArrayList params = new ArrayList<>();
        params.add(DbUtil.param("CenaEw", cenaEw));
        params.add(DbUtil.param("TowId", towId));
        DbUtil.execute(dbSession, query, params, "", closeConnection);
    }

    /**
     * Reports whether anything changed since lastSync by checking up to three tables in turn:
     * Towar, then SklepFlagi when useSklep is set, then TowKraj when kraj_id is positive. A later
     * check runs only when the earlier ones found nothing.
     */
    public static boolean hasChangesSince(ChangeSet lastSync, int kasaId, boolean useSklep, boolean useKasa, boolean drukFiskPrzydzial, Integer sklepId, int kraj_id, DbSession dbSession, boolean closeConnection) throws DbException {
        // This matches loadTowarPage, where the assignment filter applies only when
        // drukFiskPrzydzial is off; only the local copy of useKasa changes.
        if (drukFiskPrzydzial) {
            useKasa = false;
        }
        // A single matching row is enough, so the query asks for at most one row: "top 1" here, or
        // "limit 1" in the MySQL and PostgreSQL branch below, which rebuilds the text from
        // scratch.
        String query = "select top 1 * from Towar where Zmiana>=? ";
        if (useKasa) {
            query += " and AsId in (select AsId from przydzial where KasaId = ?)";
        }
        if (dbSession.getDialect() == DbDialect.MYSQL || dbSession.getDialect() == DbDialect.POSTGRESQL) {
            query = "select * from Towar where Zmiana>=? ";
            if (useKasa) {
                query += " and AsId in (select AsId from przydzial where KasaId = ?)";
            }
            query += " limit 1";
        }
        ArrayList params = DbUtil.newParams();
        // Binding is by position: lastSync is always index 1, and kasaId is index 2 only when
        // useKasa added the second ?.
        params.add(DbUtil.param(1, lastSync));
        if (useKasa) {
            params.add(DbUtil.param(2, kasaId));
        }
        try {
            DataRecord record = DbUtil.querySingle(dbSession, query, params, (RowMapper) null, false);
            boolean foundMatch = false;
            if (record != null) {
                foundMatch = true;
            }
            // With useSklep, SklepFlagi rows for sklepId changed since lastSync also count; with
            // useKasa, only those whose product's AsId is assigned to kasaId.
            if (useSklep && !foundMatch) {
                query = "select top 1 * from SklepFlagi where Zmiana>=? and SklepId = ? ";
                if (useKasa) {
                    query += " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = ? ))";
                }
                if (dbSession.getDialect() == DbDialect.MYSQL || dbSession.getDialect() == DbDialect.POSTGRESQL) {
                    query = "select * from SklepFlagi where Zmiana>=? and SklepId = ? ";
                    if (useKasa) {
                        query += " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = ? ))";
                    }
                    query += " limit 1";
                }
                // A separate list is used because this query takes up to three positional values:
                // lastSync, sklepId and, with useKasa, kasaId.
                ArrayList params2 = DbUtil.newParams();
                params2.add(DbUtil.param(1, lastSync));
                params2.add(DbUtil.param(2, sklepId));
                if (useKasa) {
                    params2.add(DbUtil.param(3, kasaId));
                }
                DataRecord record2 = DbUtil.querySingle(dbSession, query, params2, (RowMapper) null, false);
                if (record2 != null) {
                    foundMatch = true;
                }
            }
            // The TowKraj check follows the same pattern with kraj_id, and the kasa filter again
            // goes through the product's AsId.
            if (kraj_id > 0 && !foundMatch) {
                query = "select top 1 * from TowKraj where Zmiana>=? and KrajId = ? ";
                if (useKasa) {
                    query += " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = ? ))";
                }
                if (dbSession.getDialect() == DbDialect.MYSQL || dbSession.getDialect() == DbDialect.POSTGRESQL) {
                    query = "select * from TowKraj where Zmiana>=? and KrajId = ? ";
                    if (useKasa) {
                        query += " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = ? ))";
                    }
                    query += " limit 1";
                }
                final ArrayList params2 = DbUtil.newParams();
                params2.add(DbUtil.param(1, lastSync));
                params2.add(DbUtil.param(2, kraj_id));
                if (useKasa) {
                    params2.add(DbUtil.param(3, kasaId));
                }
                final DataRecord record2 = DbUtil.querySingle(dbSession, query, params2, (RowMapper) null, false);
                if (record2 != null) {
                    foundMatch = true;
                }
            }
            return foundMatch;
        } catch(Throwable t) {
            throw new DbException(t.getMessage(), t);
        } finally {
            // The session is released here on every path when closeConnection is true.
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Takes no closeConnection flag and never releases dbSession; the caller owns the session. For
     * example, StanMag 10 with stan 3 gives 7 when flagi is 0 and 13 when flagi is 2, and CenaMag
     * is left as it was in both cases.
     */
    public static void updateStanMag(int towId, int magId, CashbackAmount stan, CashbackAmount cenaWz, int flagi, DbSession dbSession) throws DbException {
        // flagi 0: odjęcie ilości od stanu, pozostałe wartości: dodanie ilości
        // flagi 1: dodatkowo przeliczenie ceny magazynowej
        String queryIstw = "SELECT stanmag, CenaMag FROM istw WHERE towid=:towId AND magid=:magId";
        // getdate() stamps Zmiana with the database clock, and loadTowarPage and hasChangesSince
        // compare that column with lastSync, so a stock change brings the product into the next
        // incremental sync.
        String updateStan = "UPDATE towar SET zmiana=getdate() WHERE towid=:towId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("towId", towId));
        params.add(DbUtil.param("magId", magId));
        // With no Istw row for the pair, the method returns without writing anything, not even the
        // Zmiana stamp.
        DataRecord result = DbUtil.querySingle(dbSession, queryIstw, params, (RowMapper) null, false);
        if (result == null) {
            return;
        }
        CashbackAmount stanMag = Amount.of(result.getDecimal("stanmag"));
        // Keeps the quantity as read from the row, before stan is applied, for the weighted price
        // below.
        CashbackAmount stanMagPrzed = stanMag;
        if (flagi == 0) {
            stanMag = stanMag.subtract(stan);
        } else {
            stanMag = stanMag.add(stan);
        }
        params = DbUtil.newParams();
        params.add(DbUtil.param("stanMag", stanMag.toBigDecimal()));
        params.add(DbUtil.param("magId", magId));
        params.add(DbUtil.param("towId", towId));
        if (flagi == 1) {
            CashbackAmount cenaMagOld = Amount.of(result.getDecimal("CenaMag"));
            // The new CenaMag comes from PriceCalculator.weightedPrice, given the old price and
            // old quantity together with cenaWz and stan.
            params.add(DbUtil.param("cenaMag", PriceCalculator.weightedPrice(cenaMagOld, stanMagPrzed, cenaWz, stan).toBigDecimal()));
            queryIstw = "UPDATE istw SET stanmag=:stanMag, CenaMag = :cenaMag WHERE towid=:towId AND magid=:magId";
        } else {
            // For any flagi other than 1, only StanMag is written.
            queryIstw = "UPDATE istw SET stanmag=:stanMag WHERE towid=:towId AND magid=:magId";
        }
        // The params list was rebuilt above because this update adds stanMag, and cenaMag when
        // flagi is 1, to towId and magId.
        DbUtil.execute(dbSession, queryIstw, params, "", false);
        params = DbUtil.newParams();
        params.add(DbUtil.param("towId", towId));
        // The Zmiana stamp is the last statement and runs only after the Istw row has been
        // written.
        DbUtil.execute(dbSession, updateStan, params, "", false);
    }

    /**
     * Lowers BlokadaMag by blockada for one Istw row and stamps Towar.Zmiana; StanMag is not
     * changed. A missing row means nothing is written. The caller owns the session.
     */
    public static void updateBlokadaMag(int towId, int magId, CashbackAmount blockada, DbSession dbSession) throws DbException {
        String queryIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String queryBlokadaUpdate = "update istw set blokadamag =?  WHERE towid=? and  magid=?"; 
        String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        params.add(DbUtil.param(2, magId));
        DataRecord result = DbUtil.querySingle(dbSession, queryIstw, params, (RowMapper) null, false);
        if (result == null) {
            return;
        }
        CashbackAmount blokadaMag = Amount.of(result.getDecimal("blokadamag"));
        // The result is written without a lower bound, so BlokadaMag 5 minus 2 stores 3, and
        // BlokadaMag 1 minus 2 stores -1.
        blokadaMag = blokadaMag.subtract(blockada);

        params = DbUtil.newParams();
        params.add(DbUtil.param(1, blokadaMag.toBigDecimal()));
        params.add(DbUtil.param(2, towId));
        params.add(DbUtil.param(3, magId));
        DbUtil.execute(dbSession, queryBlokadaUpdate, params, "", false);

        params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        DbUtil.execute(dbSession, updateStan, params, "", false);
    }

    /**
     * Adds quantity to BlokadaMag only when the stock allows it and reports whether it did. For
     * example, with StanMag 10 and BlokadaMag 7, a quantity of 3 gives 10, which is not above 10,
     * so it is written and true returned; a quantity of 4 gives 11, and false is returned with
     * nothing written.
     */
    public static boolean tryReserveStan(int towId, int magId, CashbackAmount quantity, boolean allowNegativeStock, DbSession dbSession) throws DbException {
        String queryIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String queryStanBlokadaUpdate = "update istw set stanmag=? ,blokadamag =?  WHERE towid=? and  magid=?"; 
        String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        params.add(DbUtil.param(2, magId));
        DataRecord result = DbUtil.querySingle(dbSession, queryIstw, params, (RowMapper) null, false);
        // A missing Istw row counts as a refused reservation.
        if (result == null) {
            return false;
        }
        CashbackAmount stanMag = Amount.of(result.getDecimal("stanmag"));
        CashbackAmount blokadaMag = Amount.of(result.getDecimal("blokadamag"));
        blokadaMag = blokadaMag.add(quantity);

        // With allowNegativeStock the checks are skipped and any existing row is reserved. Without
        // it, a StanMag that is not positive refuses every quantity, and the new BlokadaMag may
        // equal StanMag but not exceed it.
        if (!allowNegativeStock && (!stanMag.isPositive() || blokadaMag.compareTo(stanMag) > 0)) {
            return false;
        }

        params = DbUtil.newParams();
        // StanMag is written back with the value just read, alongside the new BlokadaMag.
        params.add(DbUtil.param(1, stanMag.toBigDecimal()));
        params.add(DbUtil.param(2, blokadaMag.toBigDecimal()));
        params.add(DbUtil.param(3, towId));
        params.add(DbUtil.param(4, magId));
        DbUtil.execute(dbSession, queryStanBlokadaUpdate, params, "", false);

        params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        // The Zmiana stamp is written only after a successful reservation; a refused one leaves
        // Towar untouched.
        DbUtil.execute(dbSession, updateStan, params, "", false);

        return true;
    }

    /**
     * Lowers both BlokadaMag and StanMag by quantity, unlike updateBlokadaMag, which lowers only
     * BlokadaMag. For example, StanMag 10, BlokadaMag 4 and quantity 3 store StanMag 7 and
     * BlokadaMag 1. A missing row means nothing is written.
     */
    public static void releaseBlokadaMag(int towId, int magId, CashbackAmount quantity, DbSession dbSession) throws DbException {
        String queryIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        // The placeholders put blokadamag first and stanmag second, and the bindings below follow
        // that order by index.
        String queryStanBlokadaUpdate = "update istw set blokadamag =?, stanmag=?  WHERE towid=? and  magid=?"; 
        String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        params.add(DbUtil.param(2, magId));
        DataRecord result = DbUtil.querySingle(dbSession, queryIstw, params, (RowMapper) null, false);
        if (result == null) {
            return;
        }
        CashbackAmount blokadaMag = Amount.of(result.getDecimal("blokadamag"));
        blokadaMag = blokadaMag.subtract(quantity);
        CashbackAmount stanMag = Amount.of(result.getDecimal("stanmag"));
        stanMag = stanMag.subtract(quantity);

        params = DbUtil.newParams();
        params.add(DbUtil.param(1, blokadaMag.toBigDecimal()));
        params.add(DbUtil.param(2, stanMag.toBigDecimal()));
        params.add(DbUtil.param(3, towId));
        params.add(DbUtil.param(4, magId));
        DbUtil.execute(dbSession, queryStanBlokadaUpdate, params, "", false);

        params = DbUtil.newParams();
        params.add(DbUtil.param(1, towId));
        DbUtil.execute(dbSession, updateStan, params, "", false);
    }

    /**
     * Returns the CenaMag read from the Istw row. When adjustStan is true it also moves StanMag by
     * quantity and stamps Towar.Zmiana; when it is false nothing is written.
     */
    public static CashbackAmount adjustStanAndGetCena(int towId, int magId, CashbackAmount quantity, boolean subtract, boolean adjustStan, DbSession dbSession, boolean closeConnection, AppLogger logger) throws DbException {
        try {
            String queryIstw = "SELECT stanmag,cenamag FROM istw WHERE towid=? and  magid=?";
            String queryStanUpdate = "update istw set stanmag=? WHERE towid=? and  magid=?";
            String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param(1, towId));
            params.add(DbUtil.param(2, magId));
            DataRecord result = DbUtil.querySingle(dbSession, queryIstw, params, (RowMapper) null, false);
            if (result == null) {
                // With no Istw row the Amount.ZERO value is returned and no stock is written.
                return Amount.ZERO;
            }
            CashbackAmount stanMag = Amount.of(result.getDecimal("stanmag"));
            if (adjustStan) {
                CashbackAmount stanPrzed = stanMag;
                // subtract chooses the direction: StanMag 10 with quantity 2.5 becomes 7.5 when
                // subtracting and 12.5 when adding.
                if (subtract) {
                    stanMag = stanMag.subtract(quantity);
                } else {
                    stanMag = stanMag.add(quantity);
                }
                // Logging is optional; the entry is written before the update runs, so it appears
                // even if the update then fails.
                if (logger != null) {
                    logger.log(Level.INFO, String.format("TowId=%d, MagId=%d, Zmiana=%s, StanPrzed=%s, StanPo=%s", towId, magId, quantity.format("0.000"), stanPrzed.format("0.000"), stanMag.format("0.000")));
                }
                params = DbUtil.newParams();
                params.add(DbUtil.param(1, stanMag.toBigDecimal()));
                params.add(DbUtil.param(2, towId));
                params.add(DbUtil.param(3, magId));
                DbUtil.execute(dbSession, queryStanUpdate, params, "", false);
                params = DbUtil.newParams();
                params.add(DbUtil.param(1, towId));
                DbUtil.execute(dbSession, updateStan, params, "", false);
            }
            // The price comes from the row read at the start, so the stock change does not affect
            // it.
            return Amount.of(result.getDecimal("cenamag"));
        } finally {
            // The release runs on every path, including the early return for a missing row.
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Returns StanMag, BlokadaMag and CenaMag for one product and warehouse; createIstwRows treats
     * a null result as a missing row.
     */
    public static DataRecord findIstw(int towId, int magId, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            String queryIstw = "SELECT stanmag,blokadamag,cenamag FROM istw WHERE towid=? and  magid=?";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param(1, towId));
            params.add(DbUtil.param(2, magId));
            DataRecord result = DbUtil.querySingle(dbSession, queryIstw, params, (RowMapper) null, false);
            return result;
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Funkcja ładuje z bazy danych wszystkie rekordy ISTW po przekazanym w argumentach zestawie identyfikatorów towarów dla zadanego magazynu.
     * @param towIds - zestaw identyfikatorów towarów.
     * @param magId - identyfikator magazynu.
     * @return - zestaw rekordów istw w formie mapy ID towaru - rekord istw.
     * @throws DbException
     */
    public static HashMap<Integer, DataRecord> findIstwByIds(HashSet<Integer> towIds, int magId, DbSession dbSession,
            boolean closeConnection) throws DbException {
        // Follows the same pattern as findTowarsByIds: an empty set returns an empty map without a
        // query, and the finally block still releases the session.
        HashMap<Integer, DataRecord> result = new HashMap<>();
        try {
            if (towIds.isEmpty()) {
                return result;
            }
            String idString = idSetToSql(towIds);
            // magId is bound as a parameter while the IDs are written into the text; only products
            // that have an Istw row in magId become keys of the map.
            String queryIstw = "SELECT stanmag,blokadamag,cenamag,towId FROM istw WHERE  magid=? AND towid IN " + idString;
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param(1, magId));
            DeviceIterator istwIterator = DbUtil.query(dbSession, queryIstw, params, (RowMapper) null, false);
            while (istwIterator.hasNext()) {
                DataRecord item = istwIterator.next();
                result.put(item.getInteger("towid"), item);
            }
            istwIterator.close();
            return result;
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Turns the set into a comma list in parentheses for an SQL IN clause: {5, 12} becomes
     * "(5,12)" in HashSet iteration order. An empty set gives "()", so callers check for emptiness
     * first. A null element throws NullPointerException when unboxed.
     */
    private static String idSetToSql(HashSet<Integer> towIds) {
        String idString = "(";
        boolean first = true;
        Iterator iterator = towIds.iterator();
        while (iterator.hasNext()) {
            int id = ((Integer)iterator.next());
            // The first flag keeps a comma from being placed before the first ID.
            if (first == false) {
                idString += ",";
            }
            idString += String.valueOf(id);
            first = false;
        }
        idString += ")";
        return idString;
    }

    public static DataRecord findSklepForMagazyn(int magId, DbSession dbSession, AppLogger logger, boolean closeConnection) throws DbException {
        try {
            // Finds active shops (Kontrahent.Aktywny above 0) whose Sklep row points at magId;
            // rows come in descending SklepId order.
            String queryGetSklepId = "SELECT * FROM Sklep S JOIN Kontrahent K ON (S.SklepId=K.KontrId) WHERE S.MagId = ? AND K.Aktywny>0 ORDER BY S.SklepId DESC";
            DataRecord result = null;
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param(1, magId));
            DeviceIterator magCursor = DbUtil.query(dbSession, queryGetSklepId, params, new SklepRowMapper(), false);
            int rowsAffected = 0;
            String idList = "";
            // The loop overwrites result on every row, so the last row, the one with the smallest
            // SklepId, is returned. For example, shops 7 and 3 produce rows 7 and 3, idList "7 3
            // ", and shop 3 is returned.
            while (magCursor.hasNext()) {
                DataRecord rec = magCursor.next();
                int sklepId = magCursor.current().getInteger("sklepid");
                idList += sklepId + " ";
                rowsAffected++;
                result = rec;
            }
            magCursor.close();
            // More than one shop for the warehouse is logged at SEVERE, but a record is still
            // returned; with no rows the result is null and nothing is logged.
            if (rowsAffected > 1 && logger != null) {
               logger.log(Level.SEVERE, " Błąd konfiguracji PC Marketa Dla magazynu o id = " + magId + " jest więcej niż jeden sklep o id : " + idList); 
            }
           return result;
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Only fields[2] and fields[3] are used, as Min and Max of a single level with PoziomCen 1; an
     * array with fewer than four elements gives an empty array.
     */
    public static RecordArray buildPriceLevels(String[] fields) throws MissingFieldException {
        ArrayValue priceLevels =  new ArrayValue(ColumnType.STRUCT);
        if (fields.length > 3) {
            try {
                // Both bounds go through Amount.of and setScale(2) before being stored as
                // BigDecimal under Min and Max.
                CashbackAmount priceMin = Amount.of(fields[2]).setScale(2);
                CashbackAmount priceMax = Amount.of(fields[3]).setScale(2);
                MutableDataRecord level = new MutableDataRecord();
                level.put("PoziomCen", Integer.valueOf(1));
                level.put("Min", priceMin.toBigDecimal());
                level.put("Max", priceMax.toBigDecimal());
                priceLevels.add(level);
            } catch (Throwable t) {
                throw new MissingFieldException(t.getMessage(), t);
            }
        }
        return priceLevels;
    }

    /**
     * Funkcja wstawia rekordy do tabeli Istw dla towaru (wartość zmiennej towId) w każdym magazynie, w którym ten towar jeszcze nie istnieje
     * @param towId identyfikator towaru
     * @param cenaMag cena magazynowa zapisywana w nowych rekordach
     * @param dbSession sesja bazy danych
     * @throws DbException
     */
    public static void createIstwRows(int towId, BigDecimal cenaMag, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // Every warehouse ID is read first; a failure here is rethrown as DbException with an
            // explanatory prefix.
            String query = "SELECT MagId FROM Magazyn";
            ArrayList params = null;
            DeviceIterator iter = null;
            try {
                iter = DbUtil.query(dbSession, query, DbUtil.newParams(), (RowMapper) null, false);
            } catch (DbException ex) {
                throw new DbException("Błąd podczas pobierania identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + ex.getMessage(), ex);
            } 
            // IDs are collected into a list so the warehouse cursor has been read to the end
            // before the per-warehouse lookups and inserts run on the same session.
            java.util.List<Integer> magIds = new java.util.ArrayList<Integer>();
            try {
                while (iter.hasNext()) {
                    DataRecord magRecord = iter.next();
                    magIds.add(magRecord.getInteger("MagId"));
                }
            } catch (MissingFieldException ex) {
                throw new DbException("Błąd podczas tworzenia listy identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + ex.getMessage(), ex);
            }
            // New rows start with zero StanMag, BlokadaMag, StanMin and StanMax, and take CenaMag
            // from the argument.
            query = "INSERT INTO Istw(TowId,MagId,StanMag,BlokadaMag,CenaMag,StanMin,StanMax) " 
                  + " VALUES (:towId,:magId,0,0,:cenaMag,0,0)";
            try {
                for (java.util.Iterator iter1 = magIds.iterator(); iter1.hasNext();) {
                    Integer magId = (Integer)iter1.next();
                    // The existence check means a repeated call adds nothing for pairs that
                    // already have a row; findIstw gets false so the session stays open through
                    // the loop.
                    if (null == findIstw(towId, magId, dbSession, false)) {
                        params = DbUtil.newParams();
                        params.add(DbUtil.param("towId", towId));
                        params.add(DbUtil.param("magId", magId));
                        params.add(DbUtil.param("cenaMag", cenaMag));
                        DbUtil.execute(dbSession, query, params, "", false);
                    }
                }
            } catch (MissingFieldException ex) {
                throw new DbException("Błąd podczas zapisu towaru do tabeli istw: " + ex.getMessage(), ex);
            }
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    private static String kodDodInsertSql() {
        // The statement has eight named placeholders, and insertKodDod binds each of them.
        String query = "INSERT INTO KodDod(TowId,Kolejnosc,Skrot,Kod,PoziomCen,PrefPLU,IleWKodzie,TypKodu)"
                     + " VALUES(:TowId,:Kolejnosc,:Skrot,:Kod,:PoziomCen,:PrefPLU,:IleWKodzie,:TypKodu)";
        return query;
    }

    /**
     * Wstawia pozycję do tabeli KodDod.
     * @param kodDod rekord przetrzymujący wartości kolumn wstawianego rekordu np. TowId, PoziomCen, Kod itp.
     * @param dbSession sesja bazy danych używana do wstawienia rekordu
     * @return identyfikator potencjalnego nowo wstawionego rekordu
     * @throws DbException
     */
    public static int insertKodDod(DataRecord kodDod, DbSession dbSession, boolean closeConnection) throws DbException {
        int res = -1;
        ArrayList params = DbUtil.newParams();
        // TowId, Kolejnosc, Skrot, Kod, PoziomCen and PrefPLU are read unconditionally, so the
        // record must carry them.
        params.add(DbUtil.param("TowId", kodDod.getInteger("TowId")));
        params.add(DbUtil.param("Kolejnosc", kodDod.getInteger("Kolejnosc")));
        params.add(DbUtil.param("Skrot", kodDod.getString("Skrot")));
        params.add(DbUtil.param("Kod", kodDod.getString("Kod")));
        params.add(DbUtil.param("PoziomCen", kodDod.getInteger("PoziomCen")));
        params.add(DbUtil.param("PrefPLU", kodDod.getInteger("PrefPLU")));
        // IleWKodzie and TypKodu are optional: when one is absent, only its SQL type is passed,
        // the same form saveTowar uses for a value it does not have.
        if (kodDod.has("IleWKodzie")) {
            params.add(DbUtil.param("IleWKodzie", kodDod.getDecimal("IleWKodzie")));
        } else {
            params.add(DbUtil.param("IleWKodzie", SqlType.NUMBER));
        }
        if (kodDod.has("TypKodu")) {
            params.add(DbUtil.param("TypKodu", kodDod.getInteger("TypKodu")));
        } else {
            params.add(DbUtil.param("TypKodu", SqlType.INTEGER));
        }
        // Returns what DbUtil.execute returns, the same return that saveTowar uses as the new
        // TowId; closeConnection is handed to execute.
        res = DbUtil.execute(dbSession, kodDodInsertSql(), params, "", closeConnection);
        return res;
    }

    /**
     * Pobiera z bazy cenę ewidencyjną dla produktu o zadanym identyfikatorze
     * @param id identyfikator produktu
     * @param dbSession sesja bazy danych
     * @return cena ewidencyjna dla danego towaru
     */
    public static CashbackAmount findCenaEw(java.lang.Integer id, DbSession dbSession, boolean closeConnection) {
        try {
            final String selectCenaEwQuery = "SELECT CenaEw FROM Towar WHERE TowId=:TowId";
            ArrayList selectCenaEwQueryParams = DbUtil.newParams();
            selectCenaEwQueryParams.add(DbUtil.param("TowId", id));
            DataRecord towarRecord = DbUtil.querySingle(dbSession, selectCenaEwQuery, selectCenaEwQueryParams, (RowMapper) null, closeConnection);
            // A missing row, a missing column or a NULL CenaEw all give Amount.ZERO. A
            // MissingFieldException is printed, not thrown.
            CashbackAmount cenaEw = Amount.ZERO;
            try {
                if ((towarRecord != null) && (towarRecord.has("CenaEw")) && (towarRecord.getDecimal("CenaEw") != null)) {
                    cenaEw = Amount.of(towarRecord.getDecimal("CenaEw"));
                }
            } catch (MissingFieldException ex) {
                ex.printStackTrace();
            }
            return cenaEw;
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Funkcja szuka w bazie własności ObslugaPartii dla towaru o podanym identyfikatorze towarId.
     * Następnie znalezioną wartość wykorzystuje do wyboru sekcji konfiguracji, w której szuka parametru PartieWOkresieOtwartym.
     * Jedyną zwracaną przez metodę wartością jest wartość tego parametru
     * @param towarId identyfikator towaru
     * @param dbSession - sesja bazy danych
     * @return true, gdy parametr PartieWOkresieOtwartym ma wartość 1
     * @throws DbException
     */
    public static boolean hasPartieTracking(java.lang.Integer towarId, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            String partieHistoria = "-1";

            final String selectDTowar = "SELECT ObslugaPartii FROM Towar WHERE TowId=:TowId";
            ArrayList selectDTowarParams = DbUtil.newParams();
            selectDTowarParams.add(DbUtil.param("TowId", towarId));
            // ObslugaPartii is read through PartiaRowMapper with false, leaving the release to the
            // finally block.
            DataRecord dTowarRecord = DbUtil.querySingle(dbSession, selectDTowar, selectDTowarParams, new PartiaRowMapper(), false);
            Integer d_ObsluvaPartii = null;
            try {
                // A missing row, a missing column or a NULL value leaves d_ObsluvaPartii null, and
                // the method then returns false without reading the configuration.
                if ((dTowarRecord != null) && (dTowarRecord.has("ObslugaPartii")) && (dTowarRecord.getInteger("ObslugaPartii") != null)) {
                    d_ObsluvaPartii = dTowarRecord.getInteger("ObslugaPartii");
                }
             } catch (MissingFieldException ex) {
                ex.printStackTrace();
            }
            // Values up to 100 pick a section name padded to two digits: 7 gives "A07", 42 gives
            // "A42" and 100 gives "A100". Values above 100 return false.
            if ((d_ObsluvaPartii != null) && (d_ObsluvaPartii <= 100)) {
                final String sectionStoreHistoria;
                if (d_ObsluvaPartii < 10) {
                    sectionStoreHistoria = "A0" + d_ObsluvaPartii + "";
                } else {
                    sectionStoreHistoria = "A" + d_ObsluvaPartii + "";
                }
                DeviceIterator itPartieToads = ConfigStore.readSection(dbSession, sectionStoreHistoria, false);
                boolean parTieThstory = false;
                try {
                    while (itPartieToads.hasNext()) {
                        ConfigStore tmRecStore = new ConfigStore(itPartieToads.next());
                        // Each key is split at its first underscore and the part after it is
                        // compared, so a key such as "A07_PartieWOkresieOtwartym" matches, and
                        // keys without an underscore are skipped.
                        final int splitDot = tmRecStore.getKey().indexOf("_");
                        if (splitDot > -1) {
                            final String sparTieStore = tmRecStore.getKey().substring(splitDot + 1);
                            if (sparTieStore.equals("PartieWOkresieOtwartym")) {
                                partieHistoria = tmRecStore.getValue();
                                // The loop does not stop at a match, so when several keys match,
                                // the last one read decides; only the exact value "1" gives true.
                                if (partieHistoria.equals("1")) {
                                    parTieThstory = true;
                                } else {
                                    parTieThstory = false;
                                }
                            }
                        }
                    }
                } catch (MissingFieldException ex) {
                    ex.printStackTrace();
                } finally {
                    itPartieToads.close();
                }
                return parTieThstory;
            }
            return false;
        } finally {
            if (closeConnection) {
                dbSession.release();
            }
        }
    }

    /**
     * Funkcja odnajduje towar na podstawie kodu w bazie danych, a następnie zwraca jego identyfikator.
     * Zwraca -1, jeśli kod jest pusty, zaczyna się od 2 lub towar nie istnieje
     * @param code kod towaru
     * @param dbSession
     * @param closeConnection
     * @return identyfikator towaru lub -1
     * @throws DbException
     */
    public static int findTowarIdByCode(String code, DbSession dbSession, boolean closeConnection) throws DbException {
        if (code == null || code.length() == 0) {
            return -1;
        }
        final java.lang.Integer resultId;
        // jeśli wpisywany kod towaru zaczyna się od 2
        // (co oznacza że mamy do czynienia z towarem ważonym)
        // to nie sprawdzamy, czy taki towar istnieje
        boolean isKoszyk = code.toCharArray()[0] == '2';
        if (isKoszyk) {
            return -1;
        }
        // closeConnection is passed through, so findTowarByCode releases the session. The lookup
        // covers active products by main code and then by KodDod code; for example, "590123" is
        // looked up, while "2001" never reaches the database.
        DataRecord towar = TowarRepository.findTowarByCode(code, dbSession, closeConnection);
        if (towar == null) {
            return -1;
        }
        resultId = towar.getInteger("Towid");
        return resultId;
    }

    /**
     * Writes one Towar row. With a TowId key, the fields present in the record are updated;
     * without one, a new row is inserted with defaults for absent fields. Either path returns the
     * TowId, and set components go through GastroSetService when its tables exist.
     */
    public static int saveTowar(DataRecord tPcmTowar, DbSession dbSession, String datetimeFormat, boolean closeConnection) throws DbException {
        try {
            String query;
            ArrayList params = DbUtil.newParams();
            // The presence of the TowId key, not its value, chooses update over insert.
            if (tPcmTowar.has("TowId")) {
                // The SET list grows by one "column = :name," entry per key present in the record,
                // with its binding added alongside; absent keys leave their columns untouched.
                query = "UPDATE Towar SET";
                if (tPcmTowar.has("AsId")) {
                    query += " AsId = :asId,";
                    params.add(DbUtil.param("asId", tPcmTowar.getInteger("AsId")));
                }
                if (tPcmTowar.has("JMId")) {
                    query += " JMId = :jmId,";
                    params.add(DbUtil.param("jmId", tPcmTowar.getInteger("JMId")));
                }
                if (tPcmTowar.has("KatId")) {
                    query += " KatId = :katId,";
                    params.add(DbUtil.param("katId", tPcmTowar.getInteger("KatId")));
                }
                if (tPcmTowar.has("Producent")) {
                    query += " Producent = :producent,";
                    // Producent is the only update field checked for null: a null value is bound
                    // with just SqlType.INTEGER, while the other fields pass whatever the getter
                    // returns.
                    if (tPcmTowar.getInteger("Producent") != null) {
                        params.add(DbUtil.param("producent", tPcmTowar.getInteger("Producent")));
                    } else {
                        params.add(DbUtil.param("producent", SqlType.INTEGER));
                    }
                }
                if (tPcmTowar.has("ArtId")) {
                    query += " ArtId = :artId,";
                    params.add(DbUtil.param("artId", tPcmTowar.getInteger("ArtId")));
                }
                if (tPcmTowar.has("Nazwa")) {
                    query += " Nazwa = :nazwa,";
                    params.add(DbUtil.param("nazwa", tPcmTowar.getString("Nazwa")));
                }
                if (tPcmTowar.has("Skrot")) {
                    query += " Skrot = :skrot,";
                    params.add(DbUtil.param("skrot", tPcmTowar.getString("Skrot")));
                }
                if (tPcmTowar.has("Kod")) {
                    query += " Kod = :kod,";
                    params.add(DbUtil.param("kod", tPcmTowar.getString("Kod")));
                }
                if (tPcmTowar.has("TypTowaru")) {
                    query += " TypTowaru = :typTowaru,";
                    params.add(DbUtil.param("typTowaru", tPcmTowar.getInteger("TypTowaru")));
                }
                if (tPcmTowar.has("Indeks1")) {
                    query += " Indeks1 = :indeks1,";
                    params.add(DbUtil.param("indeks1", tPcmTowar.getString("Indeks1")));
                }
                if (tPcmTowar.has("Indeks2")) {
                    query += " Indeks2 = :indeks2,";
                    params.add(DbUtil.param("indeks2", tPcmTowar.getString("Indeks2")));
                }
                if (tPcmTowar.has("Opis1")) {
                    query += " Opis1 = :opis1,";
                    params.add(DbUtil.param("opis1", tPcmTowar.getString("Opis1")));
                }
                if (tPcmTowar.has("Opis2")) {
                    query += " Opis2 = :opis2,";
                    params.add(DbUtil.param("opis2", tPcmTowar.getString("Opis2")));
                }
                if (tPcmTowar.has("Opis3")) {
                    query += " Opis3 = :opis3,";
                    params.add(DbUtil.param("opis3", tPcmTowar.getString("Opis3")));
                }
                if (tPcmTowar.has("Opis4")) {
                    query += " Opis4 = :opis4,";
                    params.add(DbUtil.param("opis4", tPcmTowar.getString("Opis4")));
                }
                if (tPcmTowar.has("TermWazn")) {
                    query += " TermWazn = :termWazn,";
                    params.add(DbUtil.param("termWazn", tPcmTowar.getInteger("TermWazn")));
                }
                if (tPcmTowar.has("Marza")) {
                    query += " Marza = :marza,";
                    params.add(DbUtil.param("marza", tPcmTowar.getDecimal("Marza")));
                }
                if (tPcmTowar.has("HurtRabat")) {
                    query += " HurtRabat = :hurtRabat,";
                    params.add(DbUtil.param("hurtRabat", tPcmTowar.getDecimal("HurtRabat")));
                }
                if (tPcmTowar.has("NocNarzut")) {
                    query += " NocNarzut = :nocNarzut,";
                    params.add(DbUtil.param("nocNarzut", tPcmTowar.getDecimal("NocNarzut")));
                }
                if (tPcmTowar.has("OpcjaMarzy")) {
                    query += " OpcjaMarzy = :opcjaMarzy,";
                    params.add(DbUtil.param("opcjaMarzy", tPcmTowar.getInteger("OpcjaMarzy")));
                }
                if (tPcmTowar.has("OpcjaRabatu")) {
                    query += " OpcjaRabatu = :opcjaRabatu,";
                    params.add(DbUtil.param("opcjaRabatu", tPcmTowar.getInteger("opcjaRabatu")));
                }
                if (tPcmTowar.has("OpcjaNarzutu")) {
                    query += " OpcjaNarzutu = :opcjaNarzutu,";
                    params.add(DbUtil.param("opcjaNarzutu", tPcmTowar.getInteger("OpcjaNarzutu")));
                }
                if (tPcmTowar.has("CenaEw")) {
                    query += " CenaEw = :cenaEw,";
                    params.add(DbUtil.param("cenaEw", tPcmTowar.getDecimal("CenaEw")));
                }
                if (tPcmTowar.has("CenaDet")) {
                    query += " CenaDet = :cenaDet,";
                    params.add(DbUtil.param("cenaDet", tPcmTowar.getDecimal("CenaDet")));
                }
                if (tPcmTowar.has("CenaHurt")) {
                    query += " CenaHurt = :cenaHurt,";
                    params.add(DbUtil.param("cenaHurt", tPcmTowar.getDecimal("CenaHurt")));
                }
                if (tPcmTowar.has("CenaNoc")) {
                    query += " CenaNoc = :cenaNoc,";
                    params.add(DbUtil.param("cenaNoc", tPcmTowar.getDecimal("CenaNoc")));
                }
                if (tPcmTowar.has("CenaDod")) {
                    query += " CenaDod = :cenaDod,";
                    params.add(DbUtil.param("cenaDod", tPcmTowar.getDecimal("CenaDod")));
                }
                if (tPcmTowar.has("CenaOtwarta")) {
                    query += " CenaOtwarta = :cenaOtwarta,";
                    params.add(DbUtil.param("cenaOtwarta", tPcmTowar.getInteger("CenaOtwarta")));
                }
                if (tPcmTowar.has("PoziomCen")) {
                    query += " PoziomCen = :poziomCen,";
                    params.add(DbUtil.param("poziomCen", tPcmTowar.getInteger("PoziomCen")));
                }
                if (tPcmTowar.has("PrefPLU")) {
                    query += " PrefPLU = :prefPLU,";
                    params.add(DbUtil.param("PrefPLU", tPcmTowar.getInteger("PrefPLU")));
                }
                if (tPcmTowar.has("Stawka")) {
                    query += " Stawka = :stawka,";
                    params.add(DbUtil.param("stawka", tPcmTowar.getInteger("Stawka")));
                }
                if (tPcmTowar.has("IleWZgrzewce")) {
                    query += " IleWZgrzewce = :ileWZgrzewce,";
                    params.add(DbUtil.param("ileWZgrzewce", tPcmTowar.getDecimal("IleWZgrzewce")));
                }
                if (tPcmTowar.has("IleWCalosci")) {
                    query += " IleWCalosci = :ileWCalosci,";
                    params.add(DbUtil.param("ileWCalosci", tPcmTowar.getDecimal("IleWCalosci")));
                }
                if (tPcmTowar.has("KodZgrzewki")) {
                    query += " KodZgrzewki = :kodZgrzewki,";
                    params.add(DbUtil.param("kodZgrzewki", tPcmTowar.getString("KodZgrzewki")));
                }
                if (tPcmTowar.has("Aktywny")) {
                    query += " Aktywny = :aktywny,";
                    params.add(DbUtil.param("aktywny", tPcmTowar.getInteger("Aktywny")));
                }
                if (tPcmTowar.has("Waga")) {
                    query += " Waga = :waga,";
                    params.add(DbUtil.param("waga", tPcmTowar.getInteger("Waga")));
                }
                if (tPcmTowar.has("Szerokosc")) {
                    query += " Szerokosc = :szerokosc,";
                    params.add(DbUtil.param("szerokosc", tPcmTowar.getInteger("Szerokosc")));
                }
                if (tPcmTowar.has("Wysokosc")) {
                    query += " Wysokosc = :wysokosc,";
                    params.add(DbUtil.param("wysokosc", tPcmTowar.getInteger("Wysokosc")));
                }
                if (tPcmTowar.has("Glebokosc")) {
                    query += " Glebokosc = :glebokosc,";
                    params.add(DbUtil.param("glebokosc", tPcmTowar.getInteger("Glebokosc")));
                }
                if (tPcmTowar.has("CKU")) {
                    query += " CKU = :cku,";
                    params.add(DbUtil.param("cku", tPcmTowar.getString("CKU")));
                }
                if (tPcmTowar.has("BlokDostawcow")) {
                    query += " BlokDostawcow = :blokDostawcow,";
                    params.add(DbUtil.param("blokDostawcow", tPcmTowar.getInteger("BlokDostawcow")));
                }
                if (tPcmTowar.has("BlokCenyZak")) {
                    query += " BlokCenyZak = :blokCenyZak,";
                    params.add(DbUtil.param("blokCenyZak", tPcmTowar.getInteger("BlokCenyZak")));
                }
                if (tPcmTowar.has("BlokCenSp")) {
                    query += " BlokCenSp = :blokCenSp,";
                    params.add(DbUtil.param("blokCenSp", tPcmTowar.getInteger("BlokCenSp")));
                }
                if (tPcmTowar.has("BlokZmian")) {
                    query += " BlokZmian = :blokZmian,";
                    params.add(DbUtil.param("blokZmian", tPcmTowar.getInteger("BlokZmian")));
                }
                if (tPcmTowar.has("Rezerwa1")) {
                    query += " Rezerwa1 = :rezerwa1,";
                    params.add(DbUtil.param("rezerwa1", tPcmTowar.getString("Rezerwa1")));
                }
                if (tPcmTowar.has("Rezerwa2")) {
                    query += " Rezerwa2 = :rezerwa2,";
                    params.add(DbUtil.param("rezerwa2", tPcmTowar.getString("Rezerwa2")));
                }
                if (tPcmTowar.has("CentrTowId")) {
                    query += " CentrTowId = :centrTowId,";
                    params.add(DbUtil.param("centrTowId", tPcmTowar.getInteger("CentrTowId")));
                }
                // Zmiana is always set to the database clock on update, so a saved product is
                // picked up by loadTowarPage and hasChangesSince for any lastSync up to the moment
                // of the save.
                query += " Zmiana = GETDATE(),";
                if (tPcmTowar.has("Akcyzowy")) {
                    query += " Akcyzowy = :akcyzowy,";
                    params.add(DbUtil.param("akcyzowy", tPcmTowar.getInteger("Akcyzowy")));
                }
                if (tPcmTowar.has("SledzPartii")) {
                    query += " SledzPartii = :sledzPartii,";
                    params.add(DbUtil.param("sledzPartii", tPcmTowar.getInteger("SledzPartii")));
                }
                if (tPcmTowar.has("MaxCenaZak")) {
                    query += " MaxCenaZak = :maxCenaZak,";
                    params.add(DbUtil.param("maxCenaZak", tPcmTowar.getDecimal("MaxCenaZak")));
                }
                if (tPcmTowar.has("PrzeliczJM")) {
                    query += " PrzeliczJM = :przeliczJM,";
                    params.add(DbUtil.param("przeliczJM", tPcmTowar.getString("PrzeliczJM")));
                }
                if (tPcmTowar.has("NrDrukarki")) {
                    query += " NrDrukarki = :nrDrukarki,";
                    params.add(DbUtil.param("nrDrukarki", tPcmTowar.getInteger("NrDrukarki")));
                }
                if (tPcmTowar.has("Cena5")) {
                    query += " Cena5 = :cena5,";
                    params.add(DbUtil.param("cena5", tPcmTowar.getDecimal("Cena5")));
                }
                if (tPcmTowar.has("Cena6")) {
                    query += " Cena6 = :cena6,";
                    params.add(DbUtil.param("cena6", tPcmTowar.getDecimal("Cena6")));
                }
                if (tPcmTowar.has("ProgPromocji")) {
                    query += " ProgPromocji = :progPromocji,";
                    params.add(DbUtil.param("progPromocji", tPcmTowar.getDecimal("ProgPromocji")));
                }
                // ZmianaIstotna is always refreshed as well. Because this entry always ends with a
                // comma, the check below always strips the last character before WHERE is
                // appended.
                query += " ZmianaIstotna = GETDATE(),";
                if (query.endsWith(",")) {
                    query = query.substring(0, query.length() - 1);
                }
                // TowId is bound last and used only in WHERE, so the update never changes it.
                query += " WHERE TowId = :towId";
                params.add(DbUtil.param("towId", tPcmTowar.getInteger("TowId")));
                // false keeps the session open for the set-component calls below.
                DbUtil.execute(dbSession, query, params, "", false);
                // Set data is written only when the record has a GastroSet field and
                // GastroSetService.hasSetTables(dbSession, false) returns true.
                if (tPcmTowar.has("GastroSet")) {
                    if (GastroSetService.hasSetTables(dbSession, false)) {
                        // Existing components are deleted before the new ones are saved, so the
                        // record replaces the stored set rather than adding to it.
                        GastroSetService.deleteComponents(tPcmTowar, dbSession, false);
                        GastroSetService.saveComponents(tPcmTowar, dbSession, true, false);
                    }
                }
                // The update path returns the TowId from the record, not the result of execute.
                return tPcmTowar.getInteger("TowId");
            } else {
                // The insert always sets Zmiana and ZmianaIstotna to the database clock; every
                // other column gets a value from the record or a fallback below.
                query = "INSERT INTO Towar(AsId, JMId, KatId, Producent, ArtId, Nazwa, Skrot, Kod, TypTowaru, Indeks1, Indeks2, Opis1, Opis2, Opis3, Opis4, TermWazn, Marza, HurtRabat, NocNarzut, OpcjaMarzy, OpcjaRabatu, OpcjaNarzutu, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, CenaOtwarta, PoziomCen, PrefPLU, Stawka, IleWZgrzewce, IleWCalosci, KodZgrzewki, Aktywny, Waga, Szerokosc, Wysokosc, Glebokosc, CKU, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, Rezerwa1, Rezerwa2, CentrTowId, Zmiana, Akcyzowy, SledzPartii, MaxCenaZak, PrzeliczJM, NrDrukarki, Cena5, Cena6, ProgPromocji, ZmianaIstotna) VALUES(:asId, :jMId, :katId, :producent, :artId, :nazwa, :skrot, :kod, :typTowaru, :indeks1, :indeks2, :opis1, :opis2, :opis3, :opis4, :termWazn, :marza, :hurtRabat, :nocNarzut, :opcjaMarzy, :opcjaRabatu, :opcjaNarzutu, :cenaEw, :cenaDet, :cenaHurt, :cenaNoc, :cenaDod, :cenaOtwarta, :poziomCen, :prefPLU, :stawka, :ileWZgrzewce, :ileWCalosci, :kodZgrzewki, :aktywny, :waga, :szerokosc, :wysokosc, :glebokosc, :cku, :blokDostawcow, :blokCenyZak, :blokCenSp, :blokZmian, :rezerwa1, :rezerwa2, :centrTowId, GETDATE(), :akcyzowy, :sledzPartii, :maxCenaZak, :przeliczJM, :nrDrukarki, :cena5, :cena6, :progPromocji, GETDATE())";
                // AsId and JMId are read unconditionally, as are Nazwa, Skrot, Kod and Stawka
                // below, so a new record must carry them.
                params.add(DbUtil.param("asId", tPcmTowar.getInteger("AsId")));
                params.add(DbUtil.param("jMId", tPcmTowar.getInteger("JMId")));
                if (tPcmTowar.has("KatId")) {
                    params.add(DbUtil.param("katId", tPcmTowar.getInteger("KatId")));
                } else {
                    params.add(DbUtil.param("katId", SqlType.INTEGER));
                }
                if (tPcmTowar.has("Producent") && tPcmTowar.getInteger("Producent") != null) {
                    params.add(DbUtil.param("producent", tPcmTowar.getInteger("Producent")));
                } else {
                    params.add(DbUtil.param("producent", SqlType.INTEGER));
                }
                if (tPcmTowar.has("ArtId")) {
                    params.add(DbUtil.param("artId", tPcmTowar.getInteger("ArtId")));
                } else {
                    params.add(DbUtil.param("artId", SqlType.INTEGER));
                }
                params.add(DbUtil.param("nazwa", tPcmTowar.getString("Nazwa")));
                params.add(DbUtil.param("skrot", tPcmTowar.getString("Skrot")));
                params.add(DbUtil.param("kod", tPcmTowar.getString("Kod")));
                if (tPcmTowar.has("TypTowaru")) {
                    params.add(DbUtil.param("typTowaru", tPcmTowar.getInteger("TypTowaru")));
                } else {
                    // Absent fields fall back to fixed defaults: 0 for most integer flags, 1 for
                    // OpcjaMarzy, PoziomCen and Aktywny, 0 for the money fields, 1 for
                    // IleWZgrzewce and IleWCalosci, and empty text for most text fields.
                    params.add(DbUtil.param("typTowaru", new Integer(0)));
                }
                if (tPcmTowar.has("Indeks1")) {
                    params.add(DbUtil.param("indeks1", tPcmTowar.getString("Indeks1")));
                } else {
                    params.add(DbUtil.param("indeks1", ""));
                }
                if (tPcmTowar.has("Indeks2")) {
                    params.add(DbUtil.param("indeks2", tPcmTowar.getString("Indeks2")));
                } else {
                    params.add(DbUtil.param("indeks2", ""));
                }
                if (tPcmTowar.has("Opis1")) {
                    params.add(DbUtil.param("opis1", tPcmTowar.getString("Opis1")));
                } else {
                    params.add(DbUtil.param("opis1", ""));
                }
                if (tPcmTowar.has("Opis2")) {
                    params.add(DbUtil.param("opis2", tPcmTowar.getString("Opis2")));
                } else {
                    params.add(DbUtil.param("opis2", ""));
                }
                if (tPcmTowar.has("Opis3")) {
                    params.add(DbUtil.param("opis3", tPcmTowar.getString("Opis3")));
                } else {
                    params.add(DbUtil.param("opis3", ""));
                }
                if (tPcmTowar.has("Opis4")) {
                    params.add(DbUtil.param("opis4", tPcmTowar.getString("Opis4")));
                } else {
                    params.add(DbUtil.param("opis4", ""));
                }
                if (tPcmTowar.has("TermWazn")) {
                    params.add(DbUtil.param("termWazn", tPcmTowar.getInteger("TermWazn")));
                } else {
                    params.add(DbUtil.param("termWazn", new Integer(0)));
                }
                if (tPcmTowar.has("Marza")) {
                    params.add(DbUtil.param("marza", tPcmTowar.getDecimal("Marza")));
                } else {
                    // new BigDecimal(0.0) builds exactly zero from the double, and the 1.0
                    // defaults below are exact too, so no rounding residue enters the defaults.
                    params.add(DbUtil.param("marza", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("HurtRabat")) {
                    params.add(DbUtil.param("hurtRabat", tPcmTowar.getDecimal("HurtRabat")));
                } else {
                    params.add(DbUtil.param("hurtRabat", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("NocNarzut")) {
                    params.add(DbUtil.param("nocNarzut", tPcmTowar.getDecimal("NocNarzut")));
                } else {
                    params.add(DbUtil.param("nocNarzut", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("OpcjaMarzy")) {
                    params.add(DbUtil.param("opcjaMarzy", tPcmTowar.getInteger("OpcjaMarzy")));
                } else {
                    params.add(DbUtil.param("opcjaMarzy", new Integer(1)));
                }
                if (tPcmTowar.has("OpcjaRabatu")) {
                    params.add(DbUtil.param("opcjaRabatu", tPcmTowar.getInteger("OpcjaRabatu")));
                } else {
                    params.add(DbUtil.param("opcjaRabatu", new Integer(0)));
                }
                if (tPcmTowar.has("OpcjaNarzutu")) {
                    params.add(DbUtil.param("opcjaNarzutu", tPcmTowar.getInteger("OpcjaNarzutu")));
                } else {
                    params.add(DbUtil.param("opcjaNarzutu", new Integer(0)));
                }
                if (tPcmTowar.has("CenaEw")) {
                    params.add(DbUtil.param("cenaEw", tPcmTowar.getDecimal("CenaEw")));
                } else {
                    params.add(DbUtil.param("cenaEw", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("CenaDet")) {
                    params.add(DbUtil.param("cenaDet", tPcmTowar.getDecimal("CenaDet")));
                } else {
                    params.add(DbUtil.param("cenaDet", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("CenaHurt")) {
                    params.add(DbUtil.param("cenaHurt", tPcmTowar.getDecimal("CenaHurt")));
                } else {
                    params.add(DbUtil.param("cenaHurt", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("CenaNoc")) {
                    params.add(DbUtil.param("cenaNoc", tPcmTowar.getDecimal("CenaNoc")));
                } else {
                    params.add(DbUtil.param("cenaNoc", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("CenaDod")) {
                    params.add(DbUtil.param("cenaDod", tPcmTowar.getDecimal("CenaDod")));
                } else {
                    params.add(DbUtil.param("cenaDod", new BigDecimal(0.0)));
                }
                if (tPcmTowar.has("CenaOtwarta")) {
                    params.add(DbUtil.param("cenaOtwarta", tPcmTowar.getInteger("CenaOtwarta")));
                } else {
                    params.add(DbUtil.param("cenaOtwarta", new Integer(0)));
                }
                if (tPcmTowar.has("PoziomCen")) {
                    params.add(DbUtil.param("poziomCen", tPcmTowar.getInteger("PoziomCen")));
                } else {
                    params.add(DbUtil.param("poziomCen", new Integer(1)));
                }
                if (tPcmTowar.has("PrefPLU")) {
                    params.add(DbUtil.param("prefPLU", tPcmTowar.getInteger("PrefPLU")));
                } else {
                    params.add(DbUtil.param("prefPLU", new Integer(0)));
                }
                params.add(DbUtil.param("stawka", tPcmTowar.getInteger("Stawka")));
                if (tPcmTowar.has("IleWZgrzewce")) {
                    params.add(DbUtil.param("ileWZgrzewce", tPcmTowar.getDecimal("IleWZgrzewce")));
                } else {
                    params.add(DbUtil.param("ileWZgrzewce", new BigDecimal(1.0)));
                }
                if (tPcmTowar.has("IleWCalosci")) {
                    params.add(DbUtil.param("ileWCalosci", tPcmTowar.getDecimal("IleWCalosci")));
                } else {
                    params.add(DbUtil.param("ileWCalosci", new BigDecimal(1.0)));
                }
                if (tPcmTowar.has("KodZgrzewki")) {
                    params.add(DbUtil.param("kodZgrzewki", tPcmTowar.getString("KodZgrzewki")));
                } else {
                    params.add(DbUtil.param("kodZgrzewki", ""));
                }
                if (tPcmTowar.has("Aktywny")) {
                    params.add(DbUtil.param("aktywny", tPcmTowar.getInteger("Aktywny")));
                } else {
                    params.add(DbUtil.param("aktywny", new Integer(1)));
                }
                if (tPcmTowar.has("Waga")) {
                    params.add(DbUtil.param("waga", tPcmTowar.getInteger("Waga")));
                } else {
                    params.add(DbUtil.param("waga", new Integer(0)));
                }
                if (tPcmTowar.has("Szerokosc")) {
                    params.add(DbUtil.param("szerokosc", tPcmTowar.getInteger("Szerokosc")));
                } else {
                    params.add(DbUtil.param("szerokosc", new Integer(0)));
                }
                if (tPcmTowar.has("Wysokosc")) {
                    params.add(DbUtil.param("wysokosc", tPcmTowar.getInteger("Wysokosc")));
                } else {
                    params.add(DbUtil.param("wysokosc", new Integer(0)));
                }
                if (tPcmTowar.has("Glebokosc")) {
                    params.add(DbUtil.param("glebokosc", tPcmTowar.getInteger("Glebokosc")));
                } else {
                    params.add(DbUtil.param("glebokosc", new Integer(0)));
                }
                if (tPcmTowar.has("CKU")) {
                    params.add(DbUtil.param("cku", tPcmTowar.getString("CKU")));
                } else {
                    params.add(DbUtil.param("cku", ""));
                }
                if (tPcmTowar.has("BlokDostawcow")) {
                    params.add(DbUtil.param("blokDostawcow", tPcmTowar.getInteger("BlokDostawcow")));
                } else {
                    params.add(DbUtil.param("blokDostawcow", new Integer(0)));
                }
                if (tPcmTowar.has("BlokCenyZak")) {
                    params.add(DbUtil.param("blokCenyZak", tPcmTowar.getInteger("BlokCenyZak")));
                } else {
                    params.add(DbUtil.param("blokCenyZak", new Integer(0)));
                }
                if (tPcmTowar.has("BlokCenSp")) {
                    params.add(DbUtil.param("blokCenSp", tPcmTowar.getInteger("BlokCenSp")));
                } else {
                    params.add(DbUtil.param("blokCenSp", new Integer(0)));
                }
                if (tPcmTowar.has("BlokZmian")) {
                    params.add(DbUtil.param("blokZmian", tPcmTowar.getInteger("BlokZmian")));
                } else {
                    params.add(DbUtil.param("blokZmian", new Integer(0)));
                }
                if (tPcmTowar.has("Rezerwa1")) {
                    params.add(DbUtil.param("rezerwa1", tPcmTowar.getString("Rezerwa1")));
                } else {
                    params.add(DbUtil.param("rezerwa1", ""));
                }
                if (tPcmTowar.has("Rezerwa2")) {
                    params.add(DbUtil.param("rezerwa2", tPcmTowar.getString("Rezerwa2")));
                } else {
                    params.add(DbUtil.param("rezerwa2", "0.0;0.0"));
                }
                if (tPcmTowar.has("CentrTowId")) {
                    params.add(DbUtil.param("centrTowId", tPcmTowar.getInteger("CentrTowId")));
                } else {
                    params.add(DbUtil.param("centrTowid", SqlType.INTEGER));
                }
                if (tPcmTowar.has("Akcyzowy")) {
                    params.add(DbUtil.param("akcyzowy", tPcmTowar.getInteger("Akcyzowy")));
                } else {
                    // From Akcyzowy onward, an absent field is bound with only an SQL type instead
                    // of a default value, as KatId, Producent and ArtId are above.
                    params.add(DbUtil.param("akcyzowy", SqlType.INTEGER));
                }
                if (tPcmTowar.has("SledzPartii")) {
                    params.add(DbUtil.param("sledzPartii", tPcmTowar.getInteger("SledzPartii")));
                } else {
                    params.add(DbUtil.param("sledzPartii", SqlType.INTEGER));
                }
                if (tPcmTowar.has("MaxCenaZak")) {
                    params.add(DbUtil.param("maxCenaZak", tPcmTowar.getDecimal("MaxCenaZak")));
                } else {
                    params.add(DbUtil.param("maxCenaZak", SqlType.NUMBER));
                }
                if (tPcmTowar.has("PrzeliczJM")) {
                    params.add(DbUtil.param("przeliczJM", tPcmTowar.getString("PrzeliczJM")));
                } else {
                    params.add(DbUtil.param("przeliczJM", SqlType.STRING));
                }
                if (tPcmTowar.has("NrDrukarki")) {
                    params.add(DbUtil.param("nrDrukarki", tPcmTowar.getInteger("NrDrukarki")));
                } else {
                    params.add(DbUtil.param("nrDrukarki", SqlType.INTEGER));
                }
                if (tPcmTowar.has("Cena5")) {
                    params.add(DbUtil.param("cena5", tPcmTowar.getDecimal("cena5")));
                } else {
                    params.add(DbUtil.param("cena5", SqlType.NUMBER));
                }
                if (tPcmTowar.has("Cena6")) {
                    params.add(DbUtil.param("cena6", tPcmTowar.getDecimal("cena6")));
                } else {
                    params.add(DbUtil.param("cena6", SqlType.NUMBER));
                }
                if (tPcmTowar.has("ProgPromocji")) {
                    params.add(DbUtil.param("progPromocji", tPcmTowar.getDecimal("ProgPromocji")));
                } else {
                    params.add(DbUtil.param("progPromocji", SqlType.NUMBER));
                }
                // Only this statement receives datetimeFormat; its return value is used as the new
                // row's TowId for the components below.
                int towId = DbUtil.execute(dbSession, query, params, datetimeFormat, false);

                RecordArray arraySKladnikWzorca = null;
                // On insert, components come from the Skladniki array, while the update path hands
                // the whole record to GastroSetService when a GastroSet key is present.
                if (tPcmTowar.has("Skladniki")) {
                    arraySKladnikWzorca = tPcmTowar.getArray("Skladniki");
                }
                if (arraySKladnikWzorca != null) {
                    for (int indexSkladWzorca = 0; indexSkladWzorca < arraySKladnikWzorca.size(); indexSkladWzorca++) {
                        DataRecord dSkladniWzorca = (DataRecord) arraySKladnikWzorca.get(indexSkladWzorca);
                        MutableDataRecord mdRecSkladWzorca = new MutableDataRecord();
                        // Each element must carry Ordinal, Name, Type, Quantity, Price and
                        // Produkty, since all are read unconditionally; GastroSetProductId links
                        // it to the new product as the new TowId converted to BigDecimal.
                        mdRecSkladWzorca.put("Ordinal", dSkladniWzorca.getInteger("Ordinal"));
                        mdRecSkladWzorca.put("Name", dSkladniWzorca.getString("Name"));
                        mdRecSkladWzorca.put("Type", dSkladniWzorca.getInteger("Type"));
                        mdRecSkladWzorca.put("Quantity", dSkladniWzorca.getDecimal("Quantity"));
                        mdRecSkladWzorca.put("Price", dSkladniWzorca.getDecimal("Price"));
                        mdRecSkladWzorca.put("Produkty", dSkladniWzorca.getArray("Produkty"));
                        mdRecSkladWzorca.put("GastroSetProductId", Amount.of(towId).toBigDecimal());
                        // hasSetTables is checked for each component; when it returns false the
                        // components are skipped and the product stays inserted.
                        if (GastroSetService.hasSetTables(dbSession, false)) {
                            GastroSetService.saveComponents(mdRecSkladWzorca, dbSession, true, false);
                        }
                    }
                }
                return towId;
            }
        } finally {
            // The release covers both the update and insert paths and any exception thrown in
            // them.
            if (closeConnection) {
                dbSession.release();
            }
        }
    }
}
