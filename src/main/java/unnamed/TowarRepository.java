package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;

public class TowarRepository {

    /**
     * Zwraca do pięciu cyfr następujących w tekście po znaczniku @UTA=
     * (pusty ciąg, gdy znacznika lub cyfr brak)
     */
    public static String parseUtaDigits(String utaText) {
        final String UTA = "@UTA=";
        String utaStr = "";
        // utaText must not be null.
        if (utaText.contains(UTA)) {
            // split reads "@UTA=" as a regular expression, but the marker has no special
            // characters. Only the part after the first marker is used, so "x@UTA=12@UTA=34" gives
            // "12". Trailing empty parts are dropped, so "x@UTA=" has length 1 and yields "".
            String[] arrayUta = utaText.split(UTA);
            if ((arrayUta != null) && (arrayUta.length > 1)) {
                String tempUtaId = arrayUta[1];
                // At most five leading digits are taken. "@UTA=123456" gives "12345", "@UTA=12a3"
                // gives "12" and "@UTA=a1" gives "".
                for (int i = 0; (i < 5) && (tempUtaId.length() >= (i+1)); i++) {
                    char c = tempUtaId.charAt(i);
                    if (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9') {
                        utaStr += c;
                    } else {
                        break;
                    }
                }
            }
        }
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
    private static int codeFlag(int towId, int magId, DbSession dbSession) throws DbException {
        // The code is trimmed first, so leading spaces do not hide a 'Z'. An empty or blank code
        // counts as not weighed, and the method returns 1.
        final String dbCode = ProductLookup.a(towId, ChannelType.kolnotEmperia.a(), dbSession, false).trim();
        if (dbCode.length() > 0 && dbCode.charAt(0) == 'Z') {
            // To jest towar ważony
            return PriceCalculator.b(towId, magId, dbSession, false).k() ? 1 : 0;
        }
        // To nie jest towar ważony
        return 1;
    }
    
    /**
     * Returns the Towar row whatever its Aktywny value, unlike findTowarByCode.
     */
    public static DataRecord findTowar(int towId, DbSession dbSession, boolean closeConnection) throws DbException {
        DataRecord towar = null;
        String query = "SELECT * FROM Towar WHERE Towid=? ";
        ArrayList params = SqlHelper.a();
        params.add(SqlHelper.a(1, towId));
        towar = SqlHelper.b(dbSession, query, params, new TowarRowMapper(), closeConnection);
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
        HashMap<Integer, DataRecord> result = new HashMap<>();
        try {
            // An empty set returns before any SQL is built, because idSetToSql would give "()" and
            // "IN ()" is not valid SQL. The finally block still applies closeConnection on this
            // early return.
            if (towIds.isEmpty()) {
                return result;
            }
            String idString = idSetToSql(towIds);
            String query = "SELECT * FROM Towar WHERE Towid IN " + idString;
            ArrayList params = SqlHelper.a();
            DeviceIterator iterator = SqlHelper.a(dbSession, query, params, (RowMapper) null, false);
            while (iterator.c()) {
                DataRecord record = iterator.b();
                // Records are keyed by towid, so each id maps to at most one record. Ids without a
                // Towar row are simply absent from the map.
                result.put(record.e("towid"), record);
            }
            iterator.a();
            return result;
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }
    
    public static DataRecord findTowarByCode(String kod, DbSession dbSession,  boolean closeConnection) throws DbException {
        // The main code takes precedence. When it matches an active product, KodDod is not
        // consulted.
        String query = "SELECT Towar.* FROM Towar WHERE Towar.kod=?  AND Towar.Aktywny=1";
        ArrayList params = SqlHelper.a();
        params.add(SqlHelper.a(1, kod));
        DataRecord towar = SqlHelper.b(dbSession, query, params, new TowarRowMapper(), closeConnection);
	if (towar != null) {
            return towar;
	}
        // This fallback searches the additional codes in KodDod, still limited to active products.
        // The same params list serves because both queries have exactly one placeholder, bound to
        // kod.
        query = "SELECT Towar.* FROM Towar , KodDod WHERE Towar.TowId=KodDod.TowId AND KOdDod.Kod=? AND Towar.Aktywny=1";
        towar = SqlHelper.b(dbSession, query, params, new TowarRowMapper(), closeConnection);
        return towar;
    }

    public static void saveTowWartosc(int towId, int parId, int wartosc, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // Delete followed by insert replaces the value for the (TowId, ParId) pair whether or
            // not a row existed, so one row per pair remains. The closeConnection handling runs
            // only after both statements.
            String query = "DELETE FROM TowWartosc WHERE TowId = :towid AND ParId = :parid";
            ArrayList params = DbUtil.a();
            params.add(DbUtil.a("towid", towId));
            params.add(DbUtil.a("parid", parId));
            DbUtil.a(dbSession, query, params, "", false);
            query = "INSERT TowWartosc(TowId,ParId,Wartosc) VALUES(:towid,:parid,:wartosc)";
            params = DbUtil.a();
            params.add(DbUtil.a("towid", towId));
            params.add(DbUtil.a("parid", parId));
            params.add(DbUtil.a("wartosc", wartosc));
            DbUtil.a(dbSession, query, params, "", false);
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    public static RecordArray loadTowWartosc(int towId, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // The inner join with ParWartosc drops values that are not defined for their
            // parameter. Rows come sorted by parid.
            String query = "SELECT TowWartosc.Towid as towid, TowWartosc.parid as parid ,TowWartosc.wartosc as wartosc FROM TowWartosc Join ParWartosc on (TowWartosc.parid = ParWartosc.parid AND TowWartosc.wartosc = ParWartosc.wartosc)WHERE TowWartosc.Towid = :towid order by TowWartosc.parid";
            ArrayList params = DbUtil.a();
            params.add(DbUtil.a("towid", towId));
            ArrayValue result = new ArrayValue(ColumnType.STRUCT);
            DeviceIterator towWartoscIter = DbUtil.a(dbSession, query, params, new WartoscRowMapper(), false);
            while (towWartoscIter.c()) {
                result.a(towWartoscIter.b());
            }
            towWartoscIter.a();
            return result;
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    public static boolean isDrukFiskPrzydzial(DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            String drukFiskPrzydzialAsortymentow = SystemSettings.a("Sprzedaz", "DrukFiskPrzydzialAsortymentow",
                    dbSession, closeConnection);
            // Only the exact string "1" enables the setting. Null, any other value or a
            // MissingFieldException give false, while DbException is rethrown as is.
            if (drukFiskPrzydzialAsortymentow != null && drukFiskPrzydzialAsortymentow.equals("1")) {
                return true;
            } else {
                return false;
            }
        } catch(DbException e) {
            throw e;
        } catch(MissingFieldException e2) {
            return false;
        }
    }
    
    public static boolean isZskOnlyCkuTowary(DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            // Only "1" counts. Any failure while reading the setting is wrapped in DbException.
            boolean zskOnlyCkuTowary = ConfigStore.c(dbSession, "Kasy", "ZSKWysylacTylkoTowaryZCKU", false).d().equals("1");
            return zskOnlyCkuTowary;
        } catch(Throwable t) {
            throw new DbException(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    public static DeviceIterator loadTowarPage(ChangeSet lastSync, int lastId, int kasaId, boolean useSklep, boolean useKasa, boolean drukFiskPrzydzial, Integer sklepId, int magId, int magIdCentr, boolean showBarcodes, boolean emperia, int kraj_id, DbSession dbSession, boolean closeConnection) throws DbException {
        // TOP 500 is the default dialect's row limit. MySQL and PostgreSQL do not accept TOP, so
        // for them the select is rebuilt without it and LIMIT 500 is appended after ORDER BY.
        String query = "SELECT top 500 Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod,  KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
        if (dbSession.j() == DbKind.MYSQL || dbSession.j() == DbKind.POSTGRESQL) {
            query = "SELECT Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod,  KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
        }
        if (drukFiskPrzydzial) {
            // The subquery yields 1 when the product's assortment group is assigned to this
            // register and NULL otherwise. It does not filter rows.
            query += ", (select 1 from Przydzial p where Towar.AsId = p.AsId and p.KasaId=:dKasaId) as Przydzial ";
        }
        query += " , Powiazanie.IleWOpak AS IleWOpak, SledzPartii ";
        query += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
        if (magIdCentr > 0) {
            query += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagIdCentr) as StanMagCentr ";
        }
        // sklepId is unboxed whenever useSklep is true, so it must not be null then. With useSklep
        // false the && stops before the unboxing and a null sklepId is accepted.
        if (useSklep && sklepId.intValue() > 0) {
            query += ", SklepFlagi.narzCenadet AS SklepCenaDet , SklepFlagi.NarzCenaHurt AS SklepCenaHurt ";
            query += ", SklepFlagi.narzCenaNoc AS SklepCenaNoc , SklepFlagi.NarzCenaDod AS SklepCenaDod ";
            query += ", SklepFlagi.narzCenaOtwarta AS SklepCenaOtwarta , SklepFlagi.zmiana AS SklepZmiana";
        }
        //TowKraj
        if (kraj_id > 0) {
            query += ", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana";
        }
        query += " FROM Towar ";
        query += " JOIN Asort ON (Towar.Asid=Asort.Asid) ";
        //TowKraj
        if (kraj_id > 0) {
            // kraj_id is an int, so the concatenated text is only digits and a possible sign. The
            // inner join drops every product that has no TowKraj row for that country.
            query += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(kraj_id) + ") ";
        }            
        if (useSklep && sklepId.intValue() > 0) {
            query += " LEFT JOIN SklepFlagi ON (Towar.towid=sklepflagi.towid and sklepid = :dSklepId) ";
        }
        query += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid) ";
        query += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
        // Towar changes match on >= while SklepFlagi and TowKraj changes match on a strict >. A
        // shop or country row stamped exactly at lastSync is therefore sent only if its Towar row
        // also qualifies.
        query += " WHERE ( Towar.Zmiana>=:dZmiana ";
        if (useSklep && sklepId.intValue() > 0) {
            query += " OR sklepFlagi.zmiana>:dZmiana1 ";
        }
        //TowKraj
        if (kraj_id > 0) {
            query += " OR tk.Zmiana>:dZmiana2 ";
        }
        query += " ) ";
        // Gdy nie używamy przydziału, a podaliśmy numer kasy,
        // wysyłamy tylko towary z grup przypisanych do danej kasy
        if (useKasa && !drukFiskPrzydzial) {
            query += " AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)";
        }
        // Pages are keyed on Towid. Rows come ordered by Towid and only those above lastId are
        // taken, so the caller passes the largest Towid of the previous page. One product can
        // occupy several rows because of the KodDod and Powiazanie outer joins.
        query += " and Towar.TowId>:dLastTowId ";
        query += " ORDER BY Towar.Towid";
        if (dbSession.j() == DbKind.MYSQL || dbSession.j() == DbKind.POSTGRESQL) {
            query += " limit 500";
        }
        // Bindings follow the placeholders the text can contain. dKasaId is bound exactly when
        // useKasa or drukFiskPrzydzial adds :dKasaId, and dMagIdCentr only when magIdCentr > 0.
        // dZmiana2 is bound even when kraj_id <= 0 and no TowKraj clause exists.
        ArrayList params = DbUtil.a();
        params.add(DbUtil.a("dLastTowId", lastId));
        if(useSklep && sklepId.intValue() > 0) {
            params.add(DbUtil.a("dSklepId", sklepId));
            params.add(DbUtil.a("dZmiana", lastSync));
            params.add(DbUtil.a("dZmiana1", lastSync));
            //TowKraj
            params.add(DbUtil.a("dZmiana2", lastSync));
            params.add(DbUtil.a("dMagId", magId));
            if (useKasa || drukFiskPrzydzial) {
                params.add(DbUtil.a("dKasaId", kasaId));
            }
        } else {
            params.add(DbUtil.a("dZmiana", lastSync));
            //TowKraj
            params.add(DbUtil.a("dZmiana2", lastSync));                        
            params.add(DbUtil.a("dMagId", magId));
            if (useKasa || drukFiskPrzydzial) {
                params.add(DbUtil.a("dKasaId", kasaId));
            }
        }
        if (magIdCentr > 0) {
            params.add(DbUtil.a("dMagIdCentr", magIdCentr));
        }
        boolean useSpecialMapper = isZskOnlyCkuTowary(dbSession, false);
        // The mapper is asked for assignment handling only when both the register filter and
        // fiscal assignment are on. With fiscal assignment alone, the Przydzial column is still
        // selected.
        boolean handlePrzydzial = useKasa && drukFiskPrzydzial;
        DeviceIterator towarIterator = DbUtil.a(dbSession, query, params, new TowarRecordMapper(dbSession, showBarcodes, magId, emperia, handlePrzydzial, useSpecialMapper), closeConnection);
        return towarIterator;
    }

    static public DataRecord readGastroSetComponents(DbSession dbSession, boolean closeConnection, AppLogger logger, int towId) throws DbException, MissingFieldException {
        StringBuilder queryToBuild = new StringBuilder("");

        queryToBuild.append("SELECT *\n");
        queryToBuild.append("FROM SkladnikWzorca\n");
        queryToBuild.append("WHERE TowIdWzorca = :TowIdWzorca\n");
        queryToBuild.append("ORDER BY Kolejnosc\n");

        String query = queryToBuild.toString();
        ArrayList params = DbUtil.a();
        params.add(DbUtil.a("TowIdWzorca", towId));

        // przygotowanie zapytania
        queryToBuild = new StringBuilder("");

        queryToBuild.append("SELECT *\n");
        queryToBuild.append("FROM TowarSkladnika\n");
        queryToBuild.append("WHERE SkWzId = :SkWzId\n");
        queryToBuild.append("ORDER BY Kolejnosc\n");

        String towarySladnikaqQuery = queryToBuild.toString();
        ArrayList sladnikParam = DbUtil.a();
        DeviceIterator sladnikIter = null;
        ArrayValue skladnikArray = new ArrayValue(ColumnType.STRUCT);

        try {
            // Two-level read. The set's components come from SkladnikWzorca in Kolejnosc order,
            // then each component's products come from TowarSkladnika, also in Kolejnosc order.
            // They are nested under SkladnikiWzorca and TowarySkladnika.
            DeviceIterator skladnikComIter = DbUtil.a(dbSession, query, params, (ResultMapper) null, false);

            if (skladnikComIter != null) {
                while (skladnikComIter.c()) {
                    DataRecord skladnik = skladnikComIter.b();
                    MutableDataRecord skladnikRecord = new MutableDataRecord();
                    int id = skladnik.e("SkWzId");
                    skladnikRecord.a("SkWzId", Integer.valueOf(id));
                    skladnikRecord.a("Nazwa", skladnik.g("Nazwa"));
                    skladnikRecord.a("Kolejnosc", skladnik.e("Kolejnosc"));
                    skladnikRecord.a("Ilosc", skladnik.a("Ilosc"));
                    skladnikRecord.a("Cena", skladnik.a("Cena"));
                    skladnikRecord.a("Obowiazkowy", skladnik.e("Obowiazkowy"));
                    skladnikRecord.a("Aktywny", skladnik.e("Aktywny"));
                    skladnikRecord.a("Zmiana", skladnik.c("Zmiana"));

                    // Optional columns are copied only when the row has them and they are
                    // non-null, so consumers must expect these keys to be absent.
                    if (skladnik.k("WyborWielu")) {
                        if (skladnik.f("WyborWielu") != null) {
                            skladnikRecord.a("WyborWielu", skladnik.e("WyborWielu"));
                        }
                    }
                    if (skladnik.k("CzyDodatek")) {
                        if (skladnik.f("CzyDodatek") != null) {
                            skladnikRecord.a("CzyDodatek", skladnik.e("CzyDodatek"));
                        }
                    }
                    if (skladnik.k("RozneCeny")) {
                        if (skladnik.f("RozneCeny") != null) {
                            skladnikRecord.a("RozneCeny", skladnik.e("RozneCeny"));
                        }
                    }

                    // przygotowanie zapytania wyszukiwania towarów składnika
                    sladnikParam.clear();
                    // sladnikParam is shared by all components, so it is cleared above and holds
                    // just this SkWzId.
                    sladnikParam.add(DbUtil.a("SkWzId", id));

                    // zapytanie bazy o towary składnika zestawu
                    sladnikIter = DbUtil.a(dbSession, towarySladnikaqQuery, sladnikParam, (ResultMapper) null, false);
                    ArrayValue towarySkladnika = new ArrayValue(ColumnType.STRUCT);

                    if (sladnikIter != null) {
                        while (sladnikIter.c()) {
                            DataRecord sladnik = sladnikIter.b();
                            MutableDataRecord sladnikRecord = new MutableDataRecord();
                            sladnikRecord.a("Kolejnosc", sladnik.e("Kolejnosc"));
                            sladnikRecord.a("TowIdProduktu", sladnik.e("TowId"));

                            if (sladnik.k("Domyslny")) {
                                if (sladnik.f("Domyslny") != null) {
                                    sladnikRecord.a("Domyslny", sladnik.e("Domyslny"));
                                }
                            }
                            if (sladnik.k("Cena")) {
                                if (sladnik.f("Cena") != null) {
                                    sladnikRecord.a("Cena", sladnik.a("Cena"));
                                }
                            }
                            if (sladnik.k("Ilosc")) {
                                if (sladnik.f("Ilosc") != null) {
                                    sladnikRecord.a("Ilosc", sladnik.a("Ilosc"));
                                }
                            }

                            // Unlike the other optional columns, CenaZKartyTow is always present
                            // in the output, defaulting to 0.
                            Integer cenaZKartyTow = 0;
                            if (sladnik.k("CenaZKartyTow")) {
                                if (sladnik.f("CenaZKartyTow") != null) {
                                    cenaZKartyTow = sladnik.e("CenaZKartyTow");
                                }
                            }
                            sladnikRecord.a("CenaZKartyTow", cenaZKartyTow);

                            towarySkladnika.a(sladnikRecord);
                        }
                    }
                    skladnikRecord.a("TowarySkladnika", towarySkladnika);
                    skladnikArray.a(skladnikRecord);
                }
            }
        } catch(MissingFieldException me) {
            // Errors are logged and rethrown unchanged. closeConnection is applied in finally
            // either way, and nothing is returned on failure.
            logger.log(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", me);
            throw me;
        } catch(DbException e) {
            logger.log(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", e);
            throw e;
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }

        // With no components the result still carries an empty SkladnikiWzorca array.
        MutableDataRecord result = new MutableDataRecord();
        result.a("SkladnikiWzorca", skladnikArray);

        return result;
    }
    
    public static DeviceIterator loadTowarsForAsort(int asid, int magId, boolean useSklep, Integer sklepId, boolean showBarcodes, boolean emperia, int kraj_id, DbSession dbSession, boolean closeConnection) throws DbException {
        String query = "SELECT Towar.*,KodDod.kod as koddod , KodDod.PoziomCen as poziomcendod , KodDod.ilewkodzie as ilewkodziedod, ";
        query += " KodDod.skrot as skrotdod , Asort.nazwa as AsortNazwa ,Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ";
        query += " , Powiazanie.IleWOpak AS IleWOpak ";
        query += ", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ";
        // Unlike loadTowarPage, the shop join depends on useSklep alone, and sklepId is bound as
        // given, without a > 0 check.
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
            query += " Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=" + Integer.toString(kraj_id) + ") ";
        }        
        if (useSklep) {
            query += " LEFT JOIN SklepFlagi ON (Towar.towid = Sklepflagi.towid and SklepFlagi.Sklepid = :dSklepId) ";
        }
        query += " LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ";
        query += " LEFT OUTER JOIN KodDod ON (Towar.Towid=KodDod.towid)  WHERE Towar.Asid  = :dAsId";
        // Higher TypTowaru values come first, then ascending Towid. There is no row limit here, so
        // every product of the group is returned.
        query += " ORDER BY Towar.TypTowaru DESC, Towar.Towid";
        ArrayList params = DbUtil.a();
        if (useSklep) {
            params.add(DbUtil.a("dSklepId", sklepId));
            params.add(DbUtil.a("dAsId", asid));
            params.add(DbUtil.a("dMagId", magId));
        } else {
            params.add(DbUtil.a("dAsId", asid));
            params.add(DbUtil.a("dMagId", magId));
        }
        boolean useSpecialMapper = isZskOnlyCkuTowary(dbSession, false);
        // Fiscal assignment handling is never requested from the mapper on this path.
        DeviceIterator towarIterator = DbUtil.a(dbSession, query, params, new TowarRecordMapper(dbSession, showBarcodes, magId, emperia, false, useSpecialMapper), closeConnection);
        return towarIterator;
    }

    static public CashbackAmount sklepPriceOrDefault(int sklepId, int towId, CashbackAmount defaultPrice, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            String query = "SELECT narzCenadet AS SklepCenaDet FROM SklepFlagi where towid = ? and sklepid = ?";
            ArrayList params = SqlHelper.a();
            params.add(SqlHelper.a(1, towId));
            params.add(SqlHelper.a(2, sklepId));
            DataRecord sklepFlagiRecord = SqlHelper.b(dbSession, query, params, (RowMapper) null, false);
            // The shop retail price is returned only when the SklepFlagi row exists and its column
            // is non-null. Otherwise defaultPrice is returned as passed.
            if (sklepFlagiRecord != null) {
                if (sklepFlagiRecord.k("SklepCenaDet") && sklepFlagiRecord.a("SklepCenaDet") != null) {
                    return Amount.of(sklepFlagiRecord.a("SklepCenaDet"));
                } else {
                    return defaultPrice;
                }
            } else {
                return defaultPrice;
            }
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    /**
     * Package-private. closeConnection is forwarded to the single statement.
     */
    static void updateCenaEw(DbSession dbSession, int towId, BigDecimal cenaEw, boolean closeConnection) throws DbException {
        String query = "UPDATE Towar SET CenaEw=:CenaEw WHERE TowId=:TowId";
        ArrayList params = new ArrayList<>();
        params.add(DbUtil.a("CenaEw", cenaEw));
        params.add(DbUtil.a("TowId", towId));
        DbUtil.a(dbSession, query, params, "", closeConnection);
    }

    public static boolean hasChangesSince(ChangeSet lastSync, int kasaId, boolean useSklep, boolean useKasa, boolean drukFiskPrzydzial, Integer sklepId, int kraj_id, DbSession dbSession, boolean closeConnection) throws DbException {
        // This mirrors loadTowarPage, where the register filter on przydzial applies only while
        // fiscal assignment printing is off.
        if (drukFiskPrzydzial) {
            useKasa = false;
        }
        // Same dialect split as loadTowarPage: TOP 1 for the default engine, LIMIT 1 for MySQL and
        // PostgreSQL.
        String query = "select top 1 * from Towar where Zmiana>=? ";
        if (useKasa) {
            query += " and AsId in (select AsId from przydzial where KasaId = ?)";
        }
        if (dbSession.j() == DbKind.MYSQL || dbSession.j() == DbKind.POSTGRESQL) {
            query = "select * from Towar where Zmiana>=? ";
            if (useKasa) {
                query += " and AsId in (select AsId from przydzial where KasaId = ?)";
            }
            query += " limit 1";
        }
        ArrayList params = SqlHelper.a();
        params.add(SqlHelper.a(1, lastSync));
        // Placeholders here are positional, so kasaId takes index 2 only when the register clause
        // has added the second "?".
        if (useKasa) {
            params.add(SqlHelper.a(2, kasaId));
        }
        try {
            DataRecord record = SqlHelper.b(dbSession, query, params, (RowMapper) null, closeConnection);
            boolean foundMatch = false;
            if (record != null) {
                foundMatch = true;
            }
            // Sources are checked in turn: Towar, then SklepFlagi, then TowKraj. Each later query
            // runs only while nothing has been found, so the first hit ends the search.
            if (useSklep && !foundMatch) {
                query = "select top 1 * from SklepFlagi where Zmiana>=? and SklepId = ? ";
                if (useKasa) {
                    query += " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = ? ))";
                }
                if (dbSession.j() == DbKind.MYSQL || dbSession.j() == DbKind.POSTGRESQL) {
                    query = "select * from SklepFlagi where Zmiana>=? and SklepId = ? ";
                    if (useKasa) {
                        query += " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = ? ))";
                    }
                    query += " limit 1";
                }
                ArrayList params2 = SqlHelper.a();
                params2.add(SqlHelper.a(1, lastSync));
                params2.add(SqlHelper.a(2, sklepId));
                if (useKasa) {
                    params2.add(SqlHelper.a(3, kasaId));
                }
                DataRecord record2 = SqlHelper.b(dbSession, query, params2, (RowMapper) null, closeConnection);
                if (record2 != null) {
                    foundMatch = true;
                }
            }
            if (kraj_id > 0 && !foundMatch) {
                query = "select top 1 * from TowKraj where Zmiana>=? and KrajId = ? ";
                if (useKasa) {
                    query += " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = ? ))";
                }
                if (dbSession.j() == DbKind.MYSQL || dbSession.j() == DbKind.POSTGRESQL) {
                    query = "select * from TowKraj where Zmiana>=? and KrajId = ? ";
                    if (useKasa) {
                        query += " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = ? ))";
                    }
                    query += " limit 1";
                }
                final ArrayList params2 = SqlHelper.a();
                params2.add(SqlHelper.a(1, lastSync));
                params2.add(SqlHelper.a(2, kraj_id));
                if (useKasa) {
                    params2.add(SqlHelper.a(3, kasaId));
                }
                final DataRecord record2 = SqlHelper.b(dbSession, query, params2, (RowMapper) null, closeConnection);
                if (record2 != null) {
                    foundMatch = true;
                }
            }
            return foundMatch;
        } catch(Throwable t) {
            throw new DbException(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    public static void updateStanMag(int towId, int magId, CashbackAmount stan, CashbackAmount cenaWz, int flagi, DbSession dbSession) throws DbException {
        // flagi 0: odjęcie ilości od stanu, pozostałe wartości: dodanie ilości
        // flagi 1: dodatkowo przeliczenie ceny magazynowej
        String queryIstw = "SELECT stanmag, CenaMag FROM istw WHERE towid=:towId AND magid=:magId";
        // Touching Towar.zmiana makes a stock change visible to the Zmiana-based sync queries in
        // loadTowarPage and hasChangesSince. The Istw update alone changes no Towar row.
        String updateStan = "UPDATE towar SET zmiana=getdate() WHERE towid=:towId";
        ArrayList params = DbUtil.a();
        params.add(DbUtil.a("towId", towId));
        params.add(DbUtil.a("magId", magId));
        DataRecord result = DbUtil.b(dbSession, queryIstw, params, (RowMapper) null, false);
        // A missing Istw row makes the call a silent no-op, and Towar.zmiana is not touched
        // either. None of the stock methods without a closeConnection flag end the session; the
        // caller owns it.
        if (result == null) {
            return;
        }
        CashbackAmount stanMag = Amount.of(result.a("stanmag"));
        CashbackAmount stanMagPrzed = stanMag;
        if (flagi == 0) {
            stanMag = stanMag.subtract(stan);
        } else {
            stanMag = stanMag.add(stan);
        }
        params = DbUtil.a();
        params.add(DbUtil.a("stanMag", stanMag.toBigDecimal()));
        params.add(DbUtil.a("magId", magId));
        params.add(DbUtil.a("towId", towId));
        if (flagi == 1) {
            CashbackAmount cenaMagOld = Amount.of(result.a("CenaMag"));
            // The new warehouse price is computed from the stock before this change (stanMagPrzed)
            // plus the incoming quantity and price. It must take the value read above, not the
            // updated stanMag.
            params.add(DbUtil.a("cenaMag", PriceCalculator.a(cenaMagOld, stanMagPrzed, cenaWz, stan).toBigDecimal()));
            queryIstw = "UPDATE istw SET stanmag=:stanMag, CenaMag = :cenaMag WHERE towid=:towId AND magid=:magId";
        } else {
            queryIstw = "UPDATE istw SET stanmag=:stanMag WHERE towid=:towId AND magid=:magId";
        }
        DbUtil.a(dbSession, queryIstw, params, "", false);
        params = DbUtil.a();
        params.add(DbUtil.a("towId", towId));
        DbUtil.a(dbSession, updateStan, params, "", false);
    }

    public static void updateBlokadaMag(int towId, int magId, CashbackAmount blockada, DbSession dbSession) throws DbException {
        String queryIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String queryBlokadaUpdate = "update istw set blokadamag =?  WHERE towid=? and  magid=?"; 
        String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = SqlHelper.a();
        params.add(SqlHelper.a(1, towId));
        params.add(SqlHelper.a(2, magId));
        DataRecord result = SqlHelper.b(dbSession, queryIstw, params, (RowMapper) null, false);
        if (result == null) {
            return;
        }
        CashbackAmount blokadaMag = Amount.of(result.a("blokadamag"));
        blokadaMag = blokadaMag.subtract(blockada);

        params = SqlHelper.a();
        params.add(SqlHelper.a(1, blokadaMag.toBigDecimal()));
        params.add(SqlHelper.a(2, towId));
        params.add(SqlHelper.a(3, magId));
        SqlHelper.a(dbSession, queryBlokadaUpdate, params, "", false);

        params = SqlHelper.a();
        params.add(SqlHelper.a(1, towId));
        SqlHelper.a(dbSession, updateStan, params, "", false);
    }

    public static boolean tryReserveStan(int towId, int magId, CashbackAmount quantity, boolean allowNegativeStock, DbSession dbSession) throws DbException {
        String queryIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String queryStanBlokadaUpdate = "update istw set stanmag=? ,blokadamag =?  WHERE towid=? and  magid=?"; 
        String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = SqlHelper.a();
        params.add(SqlHelper.a(1, towId));
        params.add(SqlHelper.a(2, magId));
        DataRecord result = SqlHelper.b(dbSession, queryIstw, params, (RowMapper) null, false);
        // A missing Istw row for the pair counts as a failed reservation, and nothing is written.
        if (result == null) {
            return false;
        }
        CashbackAmount stanMag = Amount.of(result.a("stanmag"));
        CashbackAmount blokadaMag = Amount.of(result.a("blokadamag"));
        blokadaMag = blokadaMag.add(quantity);

        // Example: stanmag 10, blokadamag 8 and quantity 3 give a new block of 11, which is above
        // 10. The method then returns false and writes nothing, unless allowNegativeStock is true.
        // On success stanmag is written back as read; only blokadamag changes.
        if (!allowNegativeStock && (!stanMag.isPositive() || blokadaMag.compareTo(stanMag) > 0)) {
            return false;
        }

        params = SqlHelper.a();
        params.add(SqlHelper.a(1, stanMag.toBigDecimal()));
        params.add(SqlHelper.a(2, blokadaMag.toBigDecimal()));
        params.add(SqlHelper.a(3, towId));
        params.add(SqlHelper.a(4, magId));
        SqlHelper.a(dbSession, queryStanBlokadaUpdate, params, "", false);

        params = SqlHelper.a();
        params.add(SqlHelper.a(1, towId));
        SqlHelper.a(dbSession, updateStan, params, "", false);

        return true;
    }

    public static void releaseBlokadaMag(int towId, int magId, CashbackAmount quantity, DbSession dbSession) throws DbException {
        String queryIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String queryStanBlokadaUpdate = "update istw set blokadamag =?, stanmag=?  WHERE towid=? and  magid=?"; 
        String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = SqlHelper.a();
        params.add(SqlHelper.a(1, towId));
        params.add(SqlHelper.a(2, magId));
        DataRecord result = SqlHelper.b(dbSession, queryIstw, params, (RowMapper) null, false);
        if (result == null) {
            return;
        }
        CashbackAmount blokadaMag = Amount.of(result.a("blokadamag"));
        // The same quantity goes through the same operation on blokadamag here and on stanmag
        // below, so both columns move together in one UPDATE.
        blokadaMag = blokadaMag.subtract(quantity);
        CashbackAmount stanMag = Amount.of(result.a("stanmag"));
        stanMag = stanMag.subtract(quantity);

        params = SqlHelper.a();
        params.add(SqlHelper.a(1, blokadaMag.toBigDecimal()));
        params.add(SqlHelper.a(2, stanMag.toBigDecimal()));
        params.add(SqlHelper.a(3, towId));
        params.add(SqlHelper.a(4, magId));
        SqlHelper.a(dbSession, queryStanBlokadaUpdate, params, "", false);

        params = SqlHelper.a();
        params.add(SqlHelper.a(1, towId));
        SqlHelper.a(dbSession, updateStan, params, "", false);
    }

    public static CashbackAmount adjustStanAndGetCena(int towId, int magId, CashbackAmount quantity, boolean subtract, boolean adjustStan, DbSession dbSession, boolean closeConnection, AppLogger logger) throws DbException {
        try {
            String queryIstw = "SELECT stanmag,cenamag FROM istw WHERE towid=? and  magid=?";
            String queryStanUpdate = "update istw set stanmag=? WHERE towid=? and  magid=?";
            String updateStan = "update towar set zmiana=getdate() WHERE towid=?";
            ArrayList params = SqlHelper.a();
            params.add(SqlHelper.a(1, towId));
            params.add(SqlHelper.a(2, magId));
            DataRecord result = SqlHelper.b(dbSession, queryIstw, params, (RowMapper) null, false);
            if (result == null) {
                // With no Istw row the Amount.ZERO value is returned and no stock is written.
                return Amount.ZERO;
            }
            CashbackAmount stanMag = Amount.of(result.a("stanmag"));
            if (adjustStan) {
                CashbackAmount stanPrzed = stanMag;
                if (subtract) {
                    stanMag = stanMag.subtract(quantity);
                } else {
                    stanMag = stanMag.add(quantity);
                }
                if (logger != null) {
                    logger.log(Level.INFO, String.format("TowId=%d, MagId=%d, Zmiana=%s, StanPrzed=%s, StanPo=%s", towId, magId, quantity.format("0.000"), stanPrzed.format("0.000"), stanMag.format("0.000")));
                }
                params = SqlHelper.a();
                params.add(SqlHelper.a(1, stanMag.toBigDecimal()));
                params.add(SqlHelper.a(2, towId));
                params.add(SqlHelper.a(3, magId));
                SqlHelper.a(dbSession, queryStanUpdate, params, "", false);
                params = SqlHelper.a();
                params.add(SqlHelper.a(1, towId));
                SqlHelper.a(dbSession, updateStan, params, "", false);
            }
            // The price returned is the one read before any stock change. With adjustStan false
            // the method only reads.
            return Amount.of(result.a("cenamag"));
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    /**
     * Returns null when the pair has no Istw row; createIstwRows relies on that to detect missing
     * rows.
     */
    public static DataRecord findIstw(int towId, int magId, DbSession dbSession, boolean closeConnection) throws DbException {
        try {
            String queryIstw = "SELECT stanmag,blokadamag,cenamag FROM istw WHERE towid=? and  magid=?";
            ArrayList params = SqlHelper.a();
            params.add(SqlHelper.a(1, towId));
            params.add(SqlHelper.a(2, magId));
            DataRecord result = SqlHelper.b(dbSession, queryIstw, params, (RowMapper) null, false);
            return result;
        } finally {
            if (closeConnection) {
                dbSession.b();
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
        HashMap<Integer, DataRecord> result = new HashMap<>();
        try {
            if (towIds.isEmpty()) {
                return result;
            }
            String idString = idSetToSql(towIds);
            // magid is the only bound parameter; the id list is literal text from idSetToSql.
            String queryIstw = "SELECT stanmag,blokadamag,cenamag,towId FROM istw WHERE  magid=? AND towid IN " + idString;
            ArrayList params = SqlHelper.a();
            params.add(SqlHelper.a(1, magId));
            DeviceIterator istwIterator = SqlHelper.a(dbSession, queryIstw, params, (RowMapper) null, false);
            while (istwIterator.c()) {
                DataRecord item = istwIterator.b();
                result.put(item.e("towid"), item);
            }
            istwIterator.a();
            return result;
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    /**
     * Builds the IN list as literal text in HashSet iteration order; {3, 17, 42} gives
     * "(3,17,42)". The values are ints, so only digits, minus signs and commas appear. Callers
     * must not pass an empty set, which gives "()".
     */
    private static String idSetToSql(HashSet<Integer> towIds) {
        String idString = "(";
        boolean first = true;
        Iterator iterator = towIds.iterator();
        while (iterator.hasNext()) {
            int id = ((Integer)iterator.next());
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
            String queryGetSklepId = "SELECT * FROM Sklep S JOIN Kontrahent K ON (S.SklepId=K.KontrId) WHERE S.MagId = ? AND K.Aktywny>0 ORDER BY S.SklepId DESC";
            DataRecord result = null;
            ArrayList params = SqlHelper.a();
            params.add(SqlHelper.a(1, magId));
            DeviceIterator magCursor = SqlHelper.a(dbSession, queryGetSklepId, params, new SklepRowMapper(), false);
            int rowsAffected = 0;
            String idList = "";
            while (magCursor.c()) {
                DataRecord rec = magCursor.b();
                int sklepId = magCursor.b().e("sklepid");
                idList += sklepId + " ";
                rowsAffected++;
                // Each row overwrites result, and the query sorts SklepId descending, so with
                // several active shops on one warehouse the lowest SklepId is returned and the
                // ambiguity is only logged. No active shop gives null.
                result = rec;
            }
            magCursor.a();
            if (rowsAffected > 1 && logger != null) {
               logger.log(Level.SEVERE, " Błąd konfiguracji PC Marketa Dla magazynu o id = " + magId + " jest więcej niż jeden sklep o id : " + idList); 
            }
           return result;
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    public static RecordArray buildPriceLevels(String[] fields) throws MissingFieldException {
        ArrayValue priceLevels =  new ArrayValue(ColumnType.STRUCT);
        // Fewer than four fields yield an empty array. fields[2] and fields[3] become Min and Max
        // of a single level 1. Any parse failure is reported as MissingFieldException.
        if (fields.length > 3) {
            try {
                CashbackAmount priceMin = Amount.of(fields[2]).setScale(2);
                CashbackAmount priceMax = Amount.of(fields[3]).setScale(2);
                MutableDataRecord level = new MutableDataRecord();
                level.a("PoziomCen", Integer.valueOf(1));
                level.a("Min", priceMin.toBigDecimal());
                level.a("Max", priceMax.toBigDecimal());
                priceLevels.a(level);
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
            String query = "SELECT MagId FROM Magazyn";
            ArrayList params = null;
            DeviceIterator iter = null;
            try {
                iter = DbUtil.a(dbSession, query, DbUtil.a(), (RowMapper) null, false);
            } catch (DbException ex) {
                throw new DbException("Błąd podczas pobierania identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + ex.getMessage(), ex);
            } 
            java.util.List<Integer> magIds = new java.util.ArrayList<Integer>();
            try {
                while (iter.c()) {
                    DataRecord magRecord = iter.b();
                    magIds.add(magRecord.e("MagId"));
                }
            } catch (MissingFieldException ex) {
                throw new DbException("Błąd podczas tworzenia listy identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + ex.getMessage(), ex);
            }
            query = "INSERT INTO Istw(TowId,MagId,StanMag,BlokadaMag,CenaMag,StanMin,StanMax) " 
                  + " VALUES (:towId,:magId,0,0,:cenaMag,0,0)";
            try {
                for (java.util.Iterator iter1 = magIds.iterator(); iter1.hasNext();) {
                    Integer magId = (Integer)iter1.next();
                    // Warehouses that already have an Istw row for the product are skipped, so a
                    // repeated call inserts only the missing rows. New rows start with zero stock,
                    // block, minimum and maximum, and take cenaMag as price.
                    if (null == findIstw(towId, magId, dbSession, false)) {
                        params = DbUtil.a();
                        params.add(DbUtil.a("towId", towId));
                        params.add(DbUtil.a("magId", magId));
                        params.add(DbUtil.a("cenaMag", cenaMag));
                        DbUtil.a(dbSession, query, params, "", false);
                    }
                }
            } catch (MissingFieldException ex) {
                throw new DbException("Błąd podczas zapisu towaru do tabeli istw: " + ex.getMessage(), ex);
            }
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }

    private static String kodDodInsertSql() {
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
        ArrayList params = DbUtil.a();
        params.add(DbUtil.a("TowId", kodDod.e("TowId")));
        params.add(DbUtil.a("Kolejnosc", kodDod.e("Kolejnosc")));
        params.add(DbUtil.a("Skrot", kodDod.g("Skrot")));
        params.add(DbUtil.a("Kod", kodDod.g("Kod")));
        params.add(DbUtil.a("PoziomCen", kodDod.e("PoziomCen")));
        params.add(DbUtil.a("PrefPLU", kodDod.e("PrefPLU")));
        // Absent IleWKodzie and TypKodu are passed with only a SqlType, as saveTowar does for
        // nullable columns, so the insert still names every column.
        if (kodDod.k("IleWKodzie")) {
            params.add(DbUtil.a("IleWKodzie", kodDod.a("IleWKodzie")));
        } else {
            params.add(DbUtil.a("IleWKodzie", SqlType.NUMBER));
        }
        if (kodDod.k("TypKodu")) {
            params.add(DbUtil.a("TypKodu", kodDod.e("TypKodu")));
        } else {
            params.add(DbUtil.a("TypKodu", SqlType.INTEGER));
        }
        res = DbUtil.a(dbSession, kodDodInsertSql(), params, "", closeConnection);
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
            ArrayList selectCenaEwQueryParams = DbUtil.a();
            selectCenaEwQueryParams.add(DbUtil.a("TowId", id));
            DataRecord towarRecord = DbUtil.b(dbSession, selectCenaEwQuery, selectCenaEwQueryParams, (RowMapper) null, closeConnection);
            // A missing row, a missing column or a NULL CenaEw all give Amount.ZERO. A
            // MissingFieldException is printed, not thrown.
            CashbackAmount cenaEw = Amount.ZERO;
            try {
                if ((towarRecord != null) && (towarRecord.k("CenaEw")) && (towarRecord.a("CenaEw") != null)) {
                    cenaEw = Amount.of(towarRecord.a("CenaEw"));
                }
            } catch (MissingFieldException ex) {
                ex.printStackTrace();
            }
            return cenaEw;
        } finally {
            if (closeConnection) {
                dbSession.b();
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
        String partieHistoria = "-1";

        final String selectDTowar = "SELECT ObslugaPartii FROM Towar WHERE TowId=:TowId";
        ArrayList selectDTowarParams = DbUtil.a();
        selectDTowarParams.add(DbUtil.a("TowId", towarId));
        DataRecord dTowarRecord = DbUtil.b(dbSession, selectDTowar, selectDTowarParams, new PartiaRowMapper(), false);
        Integer d_ObsluvaPartii = null;
        try {
            if ((dTowarRecord != null) && (dTowarRecord.k("ObslugaPartii")) && (dTowarRecord.e("ObslugaPartii") != null)) {
                d_ObsluvaPartii = dTowarRecord.e("ObslugaPartii");
            }
         } catch (MissingFieldException ex) {
            ex.printStackTrace();
        }
        // A missing ObslugaPartii or a value above 100 skips the configuration lookup, and the
        // method returns false.
        if ((d_ObsluvaPartii != null) && (d_ObsluvaPartii <= 100)) {
            final String sectionStoreHistoria;
            // Section names are padded to two digits: 5 gives "A05", 42 gives "A42", 100 gives
            // "A100".
            if (d_ObsluvaPartii < 10) {
                sectionStoreHistoria = "A0" + d_ObsluvaPartii + "";
            } else {
                sectionStoreHistoria = "A" + d_ObsluvaPartii + "";
            }
            DeviceIterator itPartieToads = ConfigStore.b(dbSession, sectionStoreHistoria, false);
            boolean parTieThstory = false;
            try {
                while (itPartieToads.c()) {
                    ConfigStore tmRecStore = new ConfigStore(itPartieToads.b());
                    final int splitDot = tmRecStore.c().indexOf("_");
                    if (splitDot >= -1) {
                        // Only the part after the first underscore is compared. If several keys in
                        // the section match, the last one read decides the result.
                        final String sparTieStore = tmRecStore.c().substring(splitDot + 1);
                        if (sparTieStore.equals("PartieWOkresieOtwartym")) {
                            partieHistoria = tmRecStore.d();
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
                itPartieToads.a();
                if (closeConnection) {
                    dbSession.b();
                }
            }
            return parTieThstory;
        }
        return false;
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
        // A null or empty code returns -1 before the first character is read.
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
        // The lookup goes through findTowarByCode, so only active products matched by main code or
        // by a KodDod code yield an id.
        DataRecord towar = TowarRepository.findTowarByCode(code, dbSession, closeConnection);
        if (towar == null) {
            return -1;
        }
        resultId = towar.e("Towid");
        return resultId;
    }

    public static int saveTowar(DataRecord tPcmTowar, DbSession dbSession, String datetimeFormat, boolean closeConnection) throws DbException {
        try {
            String query;
            ArrayList params = DbUtil.a();
            // The presence of TowId selects the path. With it, the method runs an UPDATE of just
            // the fields present in the record. Without it, the method runs an INSERT with
            // defaults for absent fields.
            if (tPcmTowar.k("TowId")) {
                query = "UPDATE Towar SET";
                if (tPcmTowar.k("AsId")) {
                    query += " AsId = :asId,";
                    params.add(DbUtil.a("asId", tPcmTowar.e("AsId")));
                }
                if (tPcmTowar.k("JMId")) {
                    query += " JMId = :jmId,";
                    params.add(DbUtil.a("jmId", tPcmTowar.e("JMId")));
                }
                if (tPcmTowar.k("KatId")) {
                    query += " KatId = :katId,";
                    params.add(DbUtil.a("katId", tPcmTowar.e("KatId")));
                }
                if (tPcmTowar.k("Producent")) {
                    query += " Producent = :producent,";
                    // Producent may be present but null. It is then bound with SqlType.INTEGER
                    // instead of a value.
                    if (tPcmTowar.e("Producent") != null) {
                        params.add(DbUtil.a("producent", tPcmTowar.e("Producent")));
                    } else {
                        params.add(DbUtil.a("producent", SqlType.INTEGER));
                    }
                }
                if (tPcmTowar.k("ArtId")) {
                    query += " ArtId = :artId,";
                    params.add(DbUtil.a("artId", tPcmTowar.e("ArtId")));
                }
                if (tPcmTowar.k("Nazwa")) {
                    query += " Nazwa = :nazwa,";
                    params.add(DbUtil.a("nazwa", tPcmTowar.g("Nazwa")));
                }
                if (tPcmTowar.k("Skrot")) {
                    query += " Skrot = :skrot,";
                    params.add(DbUtil.a("skrot", tPcmTowar.g("Skrot")));
                }
                if (tPcmTowar.k("Kod")) {
                    query += " Kod = :kod,";
                    params.add(DbUtil.a("kod", tPcmTowar.g("Kod")));
                }
                if (tPcmTowar.k("TypTowaru")) {
                    query += " TypTowaru = :typTowaru,";
                    params.add(DbUtil.a("typTowaru", tPcmTowar.e("TypTowaru")));
                }
                if (tPcmTowar.k("Indeks1")) {
                    query += " Indeks1 = :indeks1,";
                    params.add(DbUtil.a("indeks1", tPcmTowar.g("Indeks1")));
                }
                if (tPcmTowar.k("Indeks2")) {
                    query += " Indeks2 = :indeks2,";
                    params.add(DbUtil.a("indeks2", tPcmTowar.g("Indeks2")));
                }
                if (tPcmTowar.k("Opis1")) {
                    query += " Opis1 = :opis1,";
                    params.add(DbUtil.a("opis1", tPcmTowar.g("Opis1")));
                }
                if (tPcmTowar.k("Opis2")) {
                    query += " Opis2 = :opis2,";
                    params.add(DbUtil.a("opis2", tPcmTowar.g("Opis2")));
                }
                if (tPcmTowar.k("Opis3")) {
                    query += " Opis3 = :opis3,";
                    params.add(DbUtil.a("opis3", tPcmTowar.g("Opis3")));
                }
                if (tPcmTowar.k("Opis4")) {
                    query += " Opis4 = :opis4,";
                    params.add(DbUtil.a("opis4", tPcmTowar.g("Opis4")));
                }
                if (tPcmTowar.k("TermWazn")) {
                    query += " TermWazn = :termWazn,";
                    params.add(DbUtil.a("termWazn", tPcmTowar.e("TermWazn")));
                }
                if (tPcmTowar.k("Marza")) {
                    query += " Marza = :marza,";
                    params.add(DbUtil.a("marza", tPcmTowar.a("Marza")));
                }
                if (tPcmTowar.k("HurtRabat")) {
                    query += " HurtRabat = :hurtRabat,";
                    params.add(DbUtil.a("hurtRabat", tPcmTowar.a("HurtRabat")));
                }
                if (tPcmTowar.k("NocNarzut")) {
                    query += " NocNarzut = :nocNarzut,";
                    params.add(DbUtil.a("nocNarzut", tPcmTowar.a("NocNarzut")));
                }
                if (tPcmTowar.k("OpcjaMarzy")) {
                    query += " OpcjaMarzy = :opcjaMarzy,";
                    params.add(DbUtil.a("opcjaMarzy", tPcmTowar.e("OpcjaMarzy")));
                }
                if (tPcmTowar.k("OpcjaRabatu")) {
                    query += " OpcjaRabatu = :opcjaRabatu,";
                    params.add(DbUtil.a("opcjaRabatu", tPcmTowar.e("opcjaRabatu")));
                }
                if (tPcmTowar.k("OpcjaNarzutu")) {
                    query += " OpcjaNarzutu = :opcjaNarzutu,";
                    params.add(DbUtil.a("opcjaNarzutu", tPcmTowar.e("OpcjaNarzutu")));
                }
                if (tPcmTowar.k("CenaEw")) {
                    query += " CenaEw = :cenaEw,";
                    params.add(DbUtil.a("cenaEw", tPcmTowar.a("CenaEw")));
                }
                if (tPcmTowar.k("CenaDet")) {
                    query += " CenaDet = :cenaDet,";
                    params.add(DbUtil.a("cenaDet", tPcmTowar.a("CenaDet")));
                }
                if (tPcmTowar.k("CenaHurt")) {
                    query += " CenaHurt = :cenaHurt,";
                    params.add(DbUtil.a("cenaHurt", tPcmTowar.a("CenaHurt")));
                }
                if (tPcmTowar.k("CenaNoc")) {
                    query += " CenaNoc = :cenaNoc,";
                    params.add(DbUtil.a("cenaNoc", tPcmTowar.a("CenaNoc")));
                }
                if (tPcmTowar.k("CenaDod")) {
                    query += " CenaDod = :cenaDod,";
                    params.add(DbUtil.a("cenaDod", tPcmTowar.a("CenaDod")));
                }
                if (tPcmTowar.k("CenaOtwarta")) {
                    query += " CenaOtwarta = :cenaOtwarta,";
                    params.add(DbUtil.a("cenaOtwarta", tPcmTowar.e("CenaOtwarta")));
                }
                if (tPcmTowar.k("PoziomCen")) {
                    query += " PoziomCen = :poziomCen,";
                    params.add(DbUtil.a("poziomCen", tPcmTowar.e("PoziomCen")));
                }
                if (tPcmTowar.k("PrefPLU")) {
                    query += " PrefPLU = :prefPLU,";
                    params.add(DbUtil.a("PrefPLU", tPcmTowar.e("PrefPLU")));
                }
                if (tPcmTowar.k("Stawka")) {
                    query += " Stawka = :stawka,";
                    params.add(DbUtil.a("stawka", tPcmTowar.e("Stawka")));
                }
                if (tPcmTowar.k("IleWZgrzewce")) {
                    query += " IleWZgrzewce = :ileWZgrzewce,";
                    params.add(DbUtil.a("ileWZgrzewce", tPcmTowar.a("IleWZgrzewce")));
                }
                if (tPcmTowar.k("IleWCalosci")) {
                    query += " IleWCalosci = :ileWCalosci,";
                    params.add(DbUtil.a("ileWCalosci", tPcmTowar.a("IleWCalosci")));
                }
                if (tPcmTowar.k("KodZgrzewki")) {
                    query += " KodZgrzewki = :kodZgrzewki,";
                    params.add(DbUtil.a("kodZgrzewki", tPcmTowar.g("KodZgrzewki")));
                }
                if (tPcmTowar.k("Aktywny")) {
                    query += " Aktywny = :aktywny,";
                    params.add(DbUtil.a("aktywny", tPcmTowar.e("Aktywny")));
                }
                if (tPcmTowar.k("Waga")) {
                    query += " Waga = :waga,";
                    params.add(DbUtil.a("waga", tPcmTowar.e("Waga")));
                }
                if (tPcmTowar.k("Szerokosc")) {
                    query += " Szerokosc = :szerokosc,";
                    params.add(DbUtil.a("szerokosc", tPcmTowar.e("Szerokosc")));
                }
                if (tPcmTowar.k("Wysokosc")) {
                    query += " Wysokosc = :wysokosc,";
                    params.add(DbUtil.a("wysokosc", tPcmTowar.e("Wysokosc")));
                }
                if (tPcmTowar.k("Glebokosc")) {
                    query += " Glebokosc = :glebokosc,";
                    params.add(DbUtil.a("glebokosc", tPcmTowar.e("Glebokosc")));
                }
                if (tPcmTowar.k("CKU")) {
                    query += " CKU = :cku,";
                    params.add(DbUtil.a("cku", tPcmTowar.g("CKU")));
                }
                if (tPcmTowar.k("BlokDostawcow")) {
                    query += " BlokDostawcow = :blokDostawcow,";
                    params.add(DbUtil.a("blokDostawcow", tPcmTowar.e("BlokDostawcow")));
                }
                if (tPcmTowar.k("BlokCenyZak")) {
                    query += " BlokCenyZak = :blokCenyZak,";
                    params.add(DbUtil.a("blokCenyZak", tPcmTowar.e("BlokCenyZak")));
                }
                if (tPcmTowar.k("BlokCenSp")) {
                    query += " BlokCenSp = :blokCenSp,";
                    params.add(DbUtil.a("blokCenSp", tPcmTowar.e("BlokCenSp")));
                }
                if (tPcmTowar.k("BlokZmian")) {
                    query += " BlokZmian = :blokZmian,";
                    params.add(DbUtil.a("blokZmian", tPcmTowar.e("BlokZmian")));
                }
                if (tPcmTowar.k("Rezerwa1")) {
                    query += " Rezerwa1 = :rezerwa1,";
                    params.add(DbUtil.a("rezerwa1", tPcmTowar.g("Rezerwa1")));
                }
                if (tPcmTowar.k("Rezerwa2")) {
                    query += " Rezerwa2 = :rezerwa2,";
                    params.add(DbUtil.a("rezerwa2", tPcmTowar.g("Rezerwa2")));
                }
                if (tPcmTowar.k("CentrTowId")) {
                    query += " CentrTowId = :centrTowId,";
                    params.add(DbUtil.a("centrTowId", tPcmTowar.e("CentrTowId")));
                }
                // Zmiana is stamped on every update. loadTowarPage and hasChangesSince filter on
                // Towar.Zmiana, so the saved product is picked up by the next sync.
                query += " Zmiana = GETDATE(),";
                if (tPcmTowar.k("Akcyzowy")) {
                    query += " Akcyzowy = :akcyzowy,";
                    params.add(DbUtil.a("akcyzowy", tPcmTowar.e("Akcyzowy")));
                }
                if (tPcmTowar.k("SledzPartii")) {
                    query += " SledzPartii = :sledzPartii,";
                    params.add(DbUtil.a("sledzPartii", tPcmTowar.e("SledzPartii")));
                }
                if (tPcmTowar.k("MaxCenaZak")) {
                    query += " MaxCenaZak = :maxCenaZak,";
                    params.add(DbUtil.a("maxCenaZak", tPcmTowar.a("MaxCenaZak")));
                }
                if (tPcmTowar.k("PrzeliczJM")) {
                    query += " PrzeliczJM = :przeliczJM,";
                    params.add(DbUtil.a("przeliczJM", tPcmTowar.g("PrzeliczJM")));
                }
                if (tPcmTowar.k("NrDrukarki")) {
                    query += " NrDrukarki = :nrDrukarki,";
                    params.add(DbUtil.a("nrDrukarki", tPcmTowar.e("NrDrukarki")));
                }
                if (tPcmTowar.k("Cena5")) {
                    query += " Cena5 = :cena5,";
                    params.add(DbUtil.a("cena5", tPcmTowar.a("Cena5")));
                }
                if (tPcmTowar.k("Cena6")) {
                    query += " Cena6 = :cena6,";
                    params.add(DbUtil.a("cena6", tPcmTowar.a("Cena6")));
                }
                if (tPcmTowar.k("ProgPromocji")) {
                    query += " ProgPromocji = :progPromocji,";
                    params.add(DbUtil.a("progPromocji", tPcmTowar.a("ProgPromocji")));
                }
                query += " ZmianaIstotna = GETDATE(),";
                // ZmianaIstotna and Zmiana are set on every update, so the SET list is never
                // empty, even for a record that carries only TowId. The ZmianaIstotna piece always
                // ends with a comma, so this strip always runs before WHERE is appended.
                if (query.endsWith(",")) {
                    query = query.substring(0, query.length() - 1);
                }
                query += " WHERE TowId = :towId";
                params.add(DbUtil.a("towId", tPcmTowar.e("TowId")));
                DbUtil.a(dbSession, query, params, "", false);
                // Set data is written only when the record has a GastroSet field and
                // GastroSetService.a(dbSession, false) returns true.
                if (tPcmTowar.k("GastroSet")) {
                    if (GastroSetService.a(dbSession, false)) {
                        GastroSetService.a(tPcmTowar, dbSession, false);
                        GastroSetService.a(tPcmTowar, dbSession, true, false);
                    }
                }
                // Returns the TowId taken from the record, not a value read back from the
                // database.
                return tPcmTowar.e("TowId");
            } else {
                query = "INSERT INTO Towar(AsId, JMId, KatId, Producent, ArtId, Nazwa, Skrot, Kod, TypTowaru, Indeks1, Indeks2, Opis1, Opis2, Opis3, Opis4, TermWazn, Marza, HurtRabat, NocNarzut, OpcjaMarzy, OpcjaRabatu, OpcjaNarzutu, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, CenaOtwarta, PoziomCen, PrefPLU, Stawka, IleWZgrzewce, IleWCalosci, KodZgrzewki, Aktywny, Waga, Szerokosc, Wysokosc, Glebokosc, CKU, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, Rezerwa1, Rezerwa2, CentrTowId, Zmiana, Akcyzowy, SledzPartii, MaxCenaZak, PrzeliczJM, NrDrukarki, Cena5, Cena6, ProgPromocji, ZmianaIstotna) VALUES(:asId, :jMId, :katId, :producent, :artId, :nazwa, :skrot, :kod, :typTowaru, :indeks1, :indeks2, :opis1, :opis2, :opis3, :opis4, :termWazn, :marza, :hurtRabat, :nocNarzut, :opcjaMarzy, :opcjaRabatu, :opcjaNarzutu, :cenaEw, :cenaDet, :cenaHurt, :cenaNoc, :cenaDod, :cenaOtwarta, :poziomCen, :prefPLU, :stawka, :ileWZgrzewce, :ileWCalosci, :kodZgrzewki, :aktywny, :waga, :szerokosc, :wysokosc, :glebokosc, :cku, :blokDostawcow, :blokCenyZak, :blokCenSp, :blokZmian, :rezerwa1, :rezerwa2, :centrTowId, GETDATE(), :akcyzowy, :sledzPartii, :maxCenaZak, :przeliczJM, :nrDrukarki, :cena5, :cena6, :progPromocji, GETDATE())";
                // AsId, JMId, Nazwa, Skrot, Kod and Stawka are read without a presence check, so a
                // record for insert must carry them.
                params.add(DbUtil.a("asId", tPcmTowar.e("AsId")));
                params.add(DbUtil.a("jMId", tPcmTowar.e("JMId")));
                // Defaults for absent fields: empty strings for text, 0 for most flags and
                // amounts, and 1 for PoziomCen, OpcjaMarzy and Aktywny. IleWZgrzewce and
                // IleWCalosci default to 1.0 and Rezerwa2 to "0.0;0.0". The later nullable columns
                // get only a SqlType.
                if (tPcmTowar.k("KatId")) {
                    params.add(DbUtil.a("katId", tPcmTowar.e("KatId")));
                } else {
                    params.add(DbUtil.a("katId", SqlType.INTEGER));
                }
                if (tPcmTowar.k("Producent") && tPcmTowar.e("Producent") != null) {
                    params.add(DbUtil.a("producent", tPcmTowar.e("Producent")));
                } else {
                    params.add(DbUtil.a("producent", SqlType.INTEGER));
                }
                if (tPcmTowar.k("ArtId")) {
                    params.add(DbUtil.a("artId", tPcmTowar.e("ArtId")));
                } else {
                    params.add(DbUtil.a("artId", SqlType.INTEGER));
                }
                params.add(DbUtil.a("nazwa", tPcmTowar.g("Nazwa")));
                params.add(DbUtil.a("skrot", tPcmTowar.g("Skrot")));
                params.add(DbUtil.a("kod", tPcmTowar.g("Kod")));
                if (tPcmTowar.k("TypTowaru")) {
                    params.add(DbUtil.a("typTowaru", tPcmTowar.e("TypTowaru")));
                } else {
                    params.add(DbUtil.a("typTowaru", new Integer(0)));
                }
                if (tPcmTowar.k("Indeks1")) {
                    params.add(DbUtil.a("indeks1", tPcmTowar.g("Indeks1")));
                } else {
                    params.add(DbUtil.a("indeks1", ""));
                }
                if (tPcmTowar.k("Indeks2")) {
                    params.add(DbUtil.a("indeks2", tPcmTowar.g("Indeks2")));
                } else {
                    params.add(DbUtil.a("indeks2", ""));
                }
                if (tPcmTowar.k("Opis1")) {
                    params.add(DbUtil.a("opis1", tPcmTowar.g("Opis1")));
                } else {
                    params.add(DbUtil.a("opis1", ""));
                }
                if (tPcmTowar.k("Opis2")) {
                    params.add(DbUtil.a("opis2", tPcmTowar.g("Opis2")));
                } else {
                    params.add(DbUtil.a("opis2", ""));
                }
                if (tPcmTowar.k("Opis3")) {
                    params.add(DbUtil.a("opis3", tPcmTowar.g("Opis3")));
                } else {
                    params.add(DbUtil.a("opis3", ""));
                }
                if (tPcmTowar.k("Opis4")) {
                    params.add(DbUtil.a("opis4", tPcmTowar.g("Opis4")));
                } else {
                    params.add(DbUtil.a("opis4", ""));
                }
                if (tPcmTowar.k("TermWazn")) {
                    params.add(DbUtil.a("termWazn", tPcmTowar.e("TermWazn")));
                } else {
                    params.add(DbUtil.a("termWazn", new Integer(0)));
                }
                if (tPcmTowar.k("Marza")) {
                    params.add(DbUtil.a("marza", tPcmTowar.a("Marza")));
                } else {
                    params.add(DbUtil.a("marza", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("HurtRabat")) {
                    params.add(DbUtil.a("hurtRabat", tPcmTowar.a("HurtRabat")));
                } else {
                    params.add(DbUtil.a("hurtRabat", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("NocNarzut")) {
                    params.add(DbUtil.a("nocNarzut", tPcmTowar.a("NocNarzut")));
                } else {
                    params.add(DbUtil.a("nocNarzut", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("OpcjaMarzy")) {
                    params.add(DbUtil.a("opcjaMarzy", tPcmTowar.e("OpcjaMarzy")));
                } else {
                    params.add(DbUtil.a("opcjaMarzy", new Integer(1)));
                }
                if (tPcmTowar.k("OpcjaRabatu")) {
                    params.add(DbUtil.a("opcjaRabatu", tPcmTowar.e("OpcjaRabatu")));
                } else {
                    params.add(DbUtil.a("opcjaRabatu", new Integer(0)));
                }
                if (tPcmTowar.k("OpcjaNarzutu")) {
                    params.add(DbUtil.a("opcjaNarzutu", tPcmTowar.e("OpcjaNarzutu")));
                } else {
                    params.add(DbUtil.a("opcjaNarzutu", new Integer(0)));
                }
                if (tPcmTowar.k("CenaEw")) {
                    params.add(DbUtil.a("cenaEw", tPcmTowar.a("CenaEw")));
                } else {
                    params.add(DbUtil.a("cenaEw", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("CenaDet")) {
                    params.add(DbUtil.a("cenaDet", tPcmTowar.a("CenaDet")));
                } else {
                    params.add(DbUtil.a("cenaDet", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("CenaHurt")) {
                    params.add(DbUtil.a("cenaHurt", tPcmTowar.a("CenaHurt")));
                } else {
                    params.add(DbUtil.a("cenaHurt", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("CenaNoc")) {
                    params.add(DbUtil.a("cenaNoc", tPcmTowar.a("CenaNoc")));
                } else {
                    params.add(DbUtil.a("cenaNoc", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("CenaDod")) {
                    params.add(DbUtil.a("cenaDod", tPcmTowar.a("CenaDod")));
                } else {
                    params.add(DbUtil.a("cenaDod", new BigDecimal(0.0)));
                }
                if (tPcmTowar.k("CenaOtwarta")) {
                    params.add(DbUtil.a("cenaOtwarta", tPcmTowar.e("CenaOtwarta")));
                } else {
                    params.add(DbUtil.a("cenaOtwarta", new Integer(0)));
                }
                if (tPcmTowar.k("PoziomCen")) {
                    params.add(DbUtil.a("poziomCen", tPcmTowar.e("PoziomCen")));
                } else {
                    params.add(DbUtil.a("poziomCen", new Integer(1)));
                }
                if (tPcmTowar.k("PrefPLU")) {
                    params.add(DbUtil.a("prefPLU", tPcmTowar.e("PrefPLU")));
                } else {
                    params.add(DbUtil.a("prefPLU", new Integer(0)));
                }
                params.add(DbUtil.a("stawka", tPcmTowar.e("Stawka")));
                if (tPcmTowar.k("IleWZgrzewce")) {
                    params.add(DbUtil.a("ileWZgrzewce", tPcmTowar.a("IleWZgrzewce")));
                } else {
                    params.add(DbUtil.a("ileWZgrzewce", new BigDecimal(1.0)));
                }
                if (tPcmTowar.k("IleWCalosci")) {
                    params.add(DbUtil.a("ileWCalosci", tPcmTowar.a("IleWCalosci")));
                } else {
                    params.add(DbUtil.a("ileWCalosci", new BigDecimal(1.0)));
                }
                if (tPcmTowar.k("KodZgrzewki")) {
                    params.add(DbUtil.a("kodZgrzewki", tPcmTowar.g("KodZgrzewki")));
                } else {
                    params.add(DbUtil.a("kodZgrzewki", ""));
                }
                if (tPcmTowar.k("Aktywny")) {
                    params.add(DbUtil.a("aktywny", tPcmTowar.e("Aktywny")));
                } else {
                    params.add(DbUtil.a("aktywny", new Integer(1)));
                }
                if (tPcmTowar.k("Waga")) {
                    params.add(DbUtil.a("waga", tPcmTowar.e("Waga")));
                } else {
                    params.add(DbUtil.a("waga", new Integer(0)));
                }
                if (tPcmTowar.k("Szerokosc")) {
                    params.add(DbUtil.a("szerokosc", tPcmTowar.e("Szerokosc")));
                } else {
                    params.add(DbUtil.a("szerokosc", new Integer(0)));
                }
                if (tPcmTowar.k("Wysokosc")) {
                    params.add(DbUtil.a("wysokosc", tPcmTowar.e("Wysokosc")));
                } else {
                    params.add(DbUtil.a("wysokosc", new Integer(0)));
                }
                if (tPcmTowar.k("Glebokosc")) {
                    params.add(DbUtil.a("glebokosc", tPcmTowar.e("Glebokosc")));
                } else {
                    params.add(DbUtil.a("glebokosc", new Integer(0)));
                }
                if (tPcmTowar.k("CKU")) {
                    params.add(DbUtil.a("cku", tPcmTowar.g("CKU")));
                } else {
                    params.add(DbUtil.a("cku", ""));
                }
                if (tPcmTowar.k("BlokDostawcow")) {
                    params.add(DbUtil.a("blokDostawcow", tPcmTowar.e("BlokDostawcow")));
                } else {
                    params.add(DbUtil.a("blokDostawcow", new Integer(0)));
                }
                if (tPcmTowar.k("BlokCenyZak")) {
                    params.add(DbUtil.a("blokCenyZak", tPcmTowar.e("BlokCenyZak")));
                } else {
                    params.add(DbUtil.a("blokCenyZak", new Integer(0)));
                }
                if (tPcmTowar.k("BlokCenSp")) {
                    params.add(DbUtil.a("blokCenSp", tPcmTowar.e("BlokCenSp")));
                } else {
                    params.add(DbUtil.a("blokCenSp", new Integer(0)));
                }
                if (tPcmTowar.k("BlokZmian")) {
                    params.add(DbUtil.a("blokZmian", tPcmTowar.e("BlokZmian")));
                } else {
                    params.add(DbUtil.a("blokZmian", new Integer(0)));
                }
                if (tPcmTowar.k("Rezerwa1")) {
                    params.add(DbUtil.a("rezerwa1", tPcmTowar.g("Rezerwa1")));
                } else {
                    params.add(DbUtil.a("rezerwa1", ""));
                }
                if (tPcmTowar.k("Rezerwa2")) {
                    params.add(DbUtil.a("rezerwa2", tPcmTowar.g("Rezerwa2")));
                } else {
                    params.add(DbUtil.a("rezerwa2", "0.0;0.0"));
                }
                if (tPcmTowar.k("CentrTowId")) {
                    params.add(DbUtil.a("centrTowId", tPcmTowar.e("CentrTowId")));
                } else {
                    params.add(DbUtil.a("centrTowid", SqlType.INTEGER));
                }
                if (tPcmTowar.k("Akcyzowy")) {
                    params.add(DbUtil.a("akcyzowy", tPcmTowar.e("Akcyzowy")));
                } else {
                    params.add(DbUtil.a("akcyzowy", SqlType.INTEGER));
                }
                if (tPcmTowar.k("SledzPartii")) {
                    params.add(DbUtil.a("sledzPartii", tPcmTowar.e("SledzPartii")));
                } else {
                    params.add(DbUtil.a("sledzPartii", SqlType.INTEGER));
                }
                if (tPcmTowar.k("MaxCenaZak")) {
                    params.add(DbUtil.a("maxCenaZak", tPcmTowar.a("MaxCenaZak")));
                } else {
                    params.add(DbUtil.a("maxCenaZak", SqlType.NUMBER));
                }
                if (tPcmTowar.k("PrzeliczJM")) {
                    params.add(DbUtil.a("przeliczJM", tPcmTowar.g("PrzeliczJM")));
                } else {
                    params.add(DbUtil.a("przeliczJM", SqlType.STRING));
                }
                if (tPcmTowar.k("NrDrukarki")) {
                    params.add(DbUtil.a("nrDrukarki", tPcmTowar.e("NrDrukarki")));
                } else {
                    params.add(DbUtil.a("nrDrukarki", SqlType.INTEGER));
                }
                if (tPcmTowar.k("Cena5")) {
                    params.add(DbUtil.a("cena5", tPcmTowar.a("cena5")));
                } else {
                    params.add(DbUtil.a("cena5", SqlType.NUMBER));
                }
                if (tPcmTowar.k("Cena6")) {
                    params.add(DbUtil.a("cena6", tPcmTowar.a("cena6")));
                } else {
                    params.add(DbUtil.a("cena6", SqlType.NUMBER));
                }
                if (tPcmTowar.k("ProgPromocji")) {
                    params.add(DbUtil.a("progPromocji", tPcmTowar.a("ProgPromocji")));
                } else {
                    params.add(DbUtil.a("progPromocji", SqlType.NUMBER));
                }
                // The new TowId comes from this insert and is handed to every set component as
                // GastroSetProductId. datetimeFormat is used only for this statement.
                int towId = DbUtil.a(dbSession, query, params, datetimeFormat, false);

                RecordArray arraySKladnikWzorca = null;
                if (tPcmTowar.k("Skladniki")) {
                    arraySKladnikWzorca = tPcmTowar.i("Skladniki");
                }
                if (arraySKladnikWzorca != null) {
                    for (int indexSkladWzorca = 0; indexSkladWzorca < arraySKladnikWzorca.b(); indexSkladWzorca++) {
                        DataRecord dSkladniWzorca = (DataRecord) arraySKladnikWzorca.a(indexSkladWzorca);
                        MutableDataRecord mdRecSkladWzorca = new MutableDataRecord();
                        mdRecSkladWzorca.a("Ordinal", dSkladniWzorca.e("Ordinal"));
                        mdRecSkladWzorca.a("Name", dSkladniWzorca.g("Name"));
                        mdRecSkladWzorca.a("Type", dSkladniWzorca.e("Type"));
                        mdRecSkladWzorca.a("Quantity", dSkladniWzorca.a("Quantity"));
                        mdRecSkladWzorca.a("Price", dSkladniWzorca.a("Price"));
                        mdRecSkladWzorca.a("Produkty", dSkladniWzorca.i("Produkty"));
                        mdRecSkladWzorca.a("GastroSetProductId", Amount.of(towId).toBigDecimal());
                        // The service check is repeated for each component. Components are written
                        // only when it returns true.
                        if (GastroSetService.a(dbSession, false)) {
                            GastroSetService.a(mdRecSkladWzorca, dbSession, true, false);
                        }
                    }
                }
                return towId;
            }
        } finally {
            if (closeConnection) {
                dbSession.b();
            }
        }
    }
}
