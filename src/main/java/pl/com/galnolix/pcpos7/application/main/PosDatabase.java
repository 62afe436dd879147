/*
 * Wraps one JDBC connection and its DbSession and builds, on demand, the objects the rest of the
 * program uses to reach the data: Table descriptions that generate their own SELECT, INSERT,
 * UPDATE and DELETE, stores of operators and imported parameters, and a Documents view of the sale
 * documents. Most getters create a new object on each call around the same session, so nothing is
 * cached here. A table's filter and stamp settings are set by chained calls right after it is
 * built, before any load or write. The POS number, settings and parameters come from
 * MainApplication.
 */
package pl.com.galnolix.pcpos7.application.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.DataFormatException;

import unnamed.ArrayUtil;
import unnamed.FullSynchronizer;
import unnamed.ArrayValue;
import unnamed.Amount;
import unnamed.RecordException;
import unnamed.CashMovement;
import unnamed.ColumnType;
import unnamed.DbException;
import unnamed.DbUtil;
import unnamed.MissingFieldException;
import unnamed.MutableDataRecord;
import unnamed.SqlParam;
import unnamed.TableAccessException;
import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.OperatorController;
import pl.com.galnolix.pcpos7.application.main.DataSourceFactory.Column;
import unnamed.CashierClearing;
import unnamed.CashierSessionRegistry;
import unnamed.CashierUser;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.ConfigException;
import unnamed.Customer;
import unnamed.DataAccessException;
import unnamed.DataRecord;
import unnamed.DatabaseException;
import unnamed.DatabaseMode;
import unnamed.DbConnectionException;
import unnamed.DbSession;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.DocumentNotFoundException;
import unnamed.DocumentSource;
import unnamed.DocumentStudio;
import unnamed.ShiftCloses;
import unnamed.OperationException;
import unnamed.OperatorLogin;
import unnamed.OrderDocument;
import unnamed.PosCacheFactory;
import unnamed.PaymentSource;
import unnamed.PaymentKind;
import unnamed.PromotionUsage;
import unnamed.ReportFilter;
import unnamed.ReportQueries;
import unnamed.Receipt;
import unnamed.ReceiptStore;
import unnamed.ReceiptType;
import unnamed.RecordArray;
import unnamed.SafeClosedException;
import unnamed.StoredReceipt;
import unnamed.ValueTable;

/**
 * The POS database of the running program: one connection, its backend and its backup, and the
 * stores of its documents, reports, customers and operators and the tables of its lists.
 */
public class PosDatabase {

    /**
     * Every table and store built below keeps a reference to this same session instead of opening
     * its own.
     */
    private final Connection connection;
    private final DbSession session;

    public PosDatabase(Connection connection) throws DbConnectionException {
        this.connection = connection;
        // A failure to open the session is thrown out of the constructor as DbConnectionException.
        this.session = DbSession.of(connection);
    }

    /** The session of the connection, for the services of the program. */
    public DbSession getSession() {
        return session;
    }

    /** The JDBC connection. */
    public Connection getConnection() {
        return connection;
    }

    /** The backend's name and version, e.g. "H2 2.3.232 (2024-08-11)". */
    public String getBackendName() throws DatabaseException {
        // The product name and version are joined by one space; an SQLException becomes a
        // DatabaseException with the same message.
        try {
            return connection.getMetaData().getDatabaseProductName() + " "
                    + connection.getMetaData().getDatabaseProductVersion();
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /**
     * Copies the database into a new file in the directory, named pcpos-yyyyMMdd-HHmmss plus the
     * label: on H2 a script of the whole database (SCRIPT TO; .zip when compressed, else .sql), on
     * SQL Server a backup of the database (.bak, WITH COMPRESSION when compressed; the directory
     * is the server's).
     *
     * @param progress the progress dialog of the caller
     * @throws OperationException when the directory cannot be made or the database refuses
     */
    public void backup(CashierUser progress, String directory, String label, boolean compress)
            throws OperationException {
        // Both backends use this name; only the extension and the statement differ between them.
        String name = "pcpos-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + label;
        String sql;
        try {
            // The backend is told apart by the JDBC URL prefix alone: any URL not starting with
            // jdbc:h2: takes the BACKUP DATABASE branch.
            if (connection.getMetaData().getURL().startsWith("jdbc:h2:")) {
                // For H2 the directory is made absolute and created on this machine if missing
                // before the statement runs.
                Path dir = Paths.get(directory).toAbsolutePath();
                Files.createDirectories(dir);
                String file = dir.resolve(name + (compress ? ".zip" : ".sql")).toString();
                sql = "SCRIPT TO " + quote(file) + (compress ? " COMPRESSION ZIP" : "");
            } else {
                // In this branch the directory is neither resolved nor created: it is joined to
                // the name with a backslash and passed as it stands, and the connection's catalog,
                // in brackets, names the database.
                sql = "BACKUP DATABASE [" + connection.getCatalog() + "] TO DISK = "
                        + quote(directory + "\\" + name + ".bak") + (compress ? " WITH COMPRESSION" : "");
            }
            // try-with-resources closes the statement even when execute throws.
            try (Statement statement = connection.createStatement()) {
                statement.execute(sql);
            }
        } catch (IOException | SQLException e) {
            throw new OperationException(e.getMessage(), e);
        }
    }

    /**
     * Makes an SQL string literal by doubling each single quote, e.g. it's becomes 'it''s',
     * because the file path is written into the statement text and not bound as a parameter.
     */
    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /** Closes the connection. */
    void close() {
        // Package-private, so only code of this package can release the session.
        session.release();
    }

    // --- stores of documents, reports, customers and operators ---

    public DatabaseMode getDatabaseMode() {
        return MainApplication.getDatabaseConfig().getMode();
    }

    /** The full synchronisation with the head office (a session of the data exchange). */
    public Synchronizer getSynchronizer() {
        // A new FullSynchronizer on each call; this session is not passed to it.
        return new FullSynchronizer();
    }

    /** The cashiers logged in at the stations. */
    public CashierSessionRegistry getCashierSessions() {
        // A new registry on each call, tied to this session and to this station's POS number, so
        // logins and logouts made through it are recorded for this station.
        return new CashierSessionRegistry(session, MainApplication.getPosNumber());
    }

    /** The products of the sale (Towar): code, name, price, VAT rate, unit, assortment, category. */
    public Table getProducts() {
        // TowId is generated, so an INSERT lists only the other twelve columns and the new id is
        // written back into row[0].
        return new Table(session, "Towar", 1, true,
                new Column("TowId", "Id", ColumnType.INTEGER, false),
                new Column("Kod", "Kod", ColumnType.STRING, true),
                new Column("Nazwa", "Nazwa", ColumnType.STRING, true),
                new Column("Skrot", "Skrót", ColumnType.STRING, false),
                new Column("CenaDet", "Cena detaliczna", ColumnType.BIGDECIMAL, true),
                new Column("CenaMin", "Cena minimalna", ColumnType.BIGDECIMAL, false),
                new Column("Stawka", "Stawka VAT (id)", ColumnType.INTEGER, true),
                new Column("JMId", "Jednostka (id)", ColumnType.INTEGER, false),
                new Column("AsId", "Asortyment (id)", ColumnType.INTEGER, false),
                new Column("KatId", "Kategoria (id)", ColumnType.INTEGER, false),
                new Column("TypTowaru", "Rodzaj (kod)", ColumnType.INTEGER, false),
                new Column("CenaOtwarta", "Cena otwarta", ColumnType.BOOLEAN, false),
                new Column("Aktywny", "Aktywny", ColumnType.BOOLEAN, false));
    }

    // --- the dictionaries of the other list editors ---

    public static Table assortments(DbSession session) {
        // The key is not generated: the caller must put AsId in row[0] before an insert, because
        // every column goes into the INSERT.
        return new Table(session, "Asort", 1, false,
                new Column("AsId", "Id", ColumnType.INTEGER, true),
                new Column("Nazwa", "Nazwa", ColumnType.STRING, true));
    }

    public static Table units(DbSession session) {
        // Like assortments, the caller supplies the JmId key.
        return new Table(session, "Jm", 1, false,
                new Column("JmId", "Id", ColumnType.INTEGER, true),
                new Column("Nazwa", "Nazwa", ColumnType.STRING, true));
    }

    public static Table categories(DbSession session) {
        // Stamped: a load skips rows with IsDeleted set, every write stores the time in
        // LastChange, and delete only sets IsDeleted to 1. A load runs SELECT CategoryId, Name
        // FROM Category WHERE COALESCE(IsDeleted, 0) = 0 ORDER BY CategoryId.
        return new Table(session, "Category", 1, false,
                new Column("CategoryId", "Id", ColumnType.INTEGER, true),
                new Column("Name", "Nazwa", ColumnType.STRING, true)).stamped("LastChange", "IsDeleted");
    }

    /** The formats of barcodes with a weight or price in them. */
    public static Table codeFormats(DbSession session) {
        // Also stamped, and the caller supplies the key; the other six columns are written as the
        // row holds them.
        return new Table(session, "BarcodeFormat", 1, false,
                new Column("BarcodeFormatId", "Id", ColumnType.INTEGER, true),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("Prefix", "Prefiks", ColumnType.STRING, true),
                new Column("NumberLength", "Długość numeru", ColumnType.INTEGER, true),
                new Column("WeighedInterpretation", "Waga/cena (kod)", ColumnType.INTEGER, false),
                new Column("WeighedPrecision", "Miejsca po przecinku", ColumnType.INTEGER, false),
                new Column("PriceVerifier", "Cyfra kontrolna ceny", ColumnType.BOOLEAN, false))
                .stamped("LastChange", "IsDeleted");
    }

    /** The formats of discount cards: a number starts with the prefix and has the length. */
    public static Table cardFormats(DbSession session) {
        // The database generates CardFormatId, so an insert sets it in row[0] afterwards.
        return new Table(session, "CardFormat", 1, true,
                new Column("CardFormatId", "Id", ColumnType.INTEGER, false),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("Prefix", "Prefiks", ColumnType.STRING, true),
                new Column("NumberLength", "Długość numeru", ColumnType.INTEGER, true),
                new Column("Discount", "Rabat %", ColumnType.BIGDECIMAL, false));
    }

    /** The discount of a card format from a value of purchases on. */
    public static Table discountLevels(DbSession session) {
        // The database generates DiscountLevelId, while the caller must fill CardFormatId,
        // Threshold and Discount.
        return new Table(session, "DiscountLevel", 1, true,
                new Column("DiscountLevelId", "Id", ColumnType.INTEGER, false),
                new Column("CardFormatId", "Format karty (id)", ColumnType.INTEGER, true),
                new Column("Threshold", "Od wartości", ColumnType.BIGDECIMAL, true),
                new Column("Discount", "Rabat %", ColumnType.BIGDECIMAL, true));
    }

    public static Table customers(DbSession session) {
        // The database generates CustomerId; this is the table getCustomers reads by id.
        return new Table(session, "Customer", 1, true,
                new Column("CustomerId", "Id", ColumnType.INTEGER, false),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("TaxId", "NIP", ColumnType.STRING, false),
                new Column("Street", "Ulica", ColumnType.STRING, false),
                new Column("PostCode", "Kod pocztowy", ColumnType.STRING, false),
                new Column("City", "Miejscowość", ColumnType.STRING, false),
                new Column("CardNumber", "Numer karty", ColumnType.STRING, false),
                new Column("Discount", "Rabat %", ColumnType.BIGDECIMAL, false));
    }

    /** The operators: the password typed is kept as its SHA-256 digest (OperatorList). */
    public static Table operators(DbSession session) {
        // Nothing in this class computes a digest, so PasswordHash is stored exactly as the row
        // holds it.
        return new Table(session, "Operator", 1, true,
                new Column("OperatorId", "Id", ColumnType.INTEGER, false),
                new Column("Login", "Login", ColumnType.STRING, true),
                new Column("FirstName", "Imię", ColumnType.STRING, true),
                new Column("FamilyName", "Nazwisko", ColumnType.STRING, true),
                new Column("PasswordHash", "Hasło", ColumnType.STRING, true, true, false),
                new Column("Roles", "Uprawnienia", ColumnType.STRING, false));
    }

    /** The profiles of operators: a name and the rights it gives. */
    public static Table profiles(DbSession session) {
        // The database generates ProfileId; Roles is a plain string column, written as given.
        return new Table(session, "OperatorProfile", 1, true,
                new Column("ProfileId", "Id", ColumnType.INTEGER, false),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("Roles", "Uprawnienia", ColumnType.STRING, false));
    }

    public static Table stations(DbSession session) {
        // PosId is supplied by the caller, not generated.
        return new Table(session, "Pos", 1, false,
                new Column("PosId", "Id", ColumnType.INTEGER, true),
                new Column("Number", "Numer", ColumnType.INTEGER, true),
                new Column("Name", "Nazwa", ColumnType.STRING, false),
                new Column("PosGroupId", "Grupa (id)", ColumnType.INTEGER, false));
    }

    public static Table stationGroups(DbSession session) {
        // The database generates PosGroupId, which stations refer to in their PosGroupId column.
        return new Table(session, "PosGroup", 1, true,
                new Column("PosGroupId", "Id", ColumnType.INTEGER, false),
                new Column("Name", "Nazwa", ColumnType.STRING, true));
    }

    /** The devices of the stations: the kind (PosType), its port and settings. */
    public static Table devices(DbSession session) {
        // The database generates DeviceId; PosNumber is required, so every device row is tied to a
        // station number.
        return new Table(session, "Device", 1, true,
                new Column("DeviceId", "Id", ColumnType.INTEGER, false),
                new Column("PosNumber", "Numer stanowiska", ColumnType.INTEGER, true),
                new Column("Type", "Rodzaj", ColumnType.STRING, true),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("Port", "Port", ColumnType.STRING, false),
                new Column("Settings", "Ustawienia", ColumnType.STRING, false));
    }

    /** The values of a group of parameters (ParamConfig). */
    public static Table params(DbSession session, String group) {
        // Filtered on Grupa: a load reads only that group, and an insert adds Grupa with the same
        // value, so a new row lands in the group. A load runs SELECT Nazwa, Wartosc FROM
        // ParamConfig WHERE Grupa = :Grupa ORDER BY Nazwa.
        return new Table(session, "ParamConfig", 1, false,
                new Column("Nazwa", "Nazwa", ColumnType.STRING, true),
                new Column("Wartosc", "Wartość", ColumnType.STRING, false)).where("Grupa", group);
    }

    /** The images of the card panels and gastronomy rooms, from image files (ParamConfig). */
    public static Table images(DbSession session, String group) {
        // Same table, key and filter as params; only the Column arguments of the value column
        // differ.
        return new Table(session, "ParamConfig", 1, false,
                new Column("Nazwa", "Nazwa", ColumnType.STRING, true),
                new Column("Wartosc", "Plik obrazu", ColumnType.STRING, true, false, true)).where("Grupa", group);
    }

    /** The program's settings in the database (Konfig), a value per key in a section. */
    public Table getProgramSettings() {
        // Two-column key: rows are ordered by Sekcja, Klucz, and an update or delete matches
        // Sekcja = :Sekcja AND Klucz = :Klucz.
        return new Table(session, "Konfig", 2, false,
                new Column("Sekcja", "Sekcja", ColumnType.STRING, true),
                new Column("Klucz", "Klucz", ColumnType.STRING, true),
                new Column("Wartosc", "Wartość", ColumnType.STRING, false));
    }

    /** The comments offered on a kind of document, separated by ';', and whether one must be given. */
    public Table getDocumentSettingsTable(ReceiptType type) {
        // keyCount 0: a row is found by DocType alone, so an update or delete touches every row of
        // that document kind, and a load orders by the first column, Texts.
        return new Table(session, "DocumentSettings", 0, false,
                new Column("Texts", "Komentarze (oddzielone ;)", ColumnType.STRING, false),
                new Column("CommentObligatory", "Komentarz obowiązkowy", ColumnType.BOOLEAN, false))
                .where("DocType", type.name());
    }

    /** The pattern of the numbers of the kind of document (Numeracja dokumentów), or "" for the counter alone. */
    public String getNumberPattern(ReceiptType type) {
        // Reads every row and returns the Pattern of the first one whose DocType equals the enum
        // name; a read failure is logged and treated like a missing row, so both give the empty
        // string.
        try {
            for (Object[] row : getNumbering().load()) {
                if (type.name().equals(row[0])) {
                    return (String) row[1];
                }
            }
        } catch (TableAccessException e) {
            MainApplication.getLogger().log(java.util.logging.Level.WARNING, "Numeracja dokumentów", e);
        }
        return "";
    }

    /** The pattern of the numbers of each kind of document (DocumentNumbers). */
    public Table getNumbering() {
        // The key is DocType and is supplied by the caller; getNumberPattern looks rows up by
        // comparing it with ReceiptType names.
        return new Table(session, "DocNumbering", 1, false,
                new Column("DocType", "Rodzaj dokumentu", ColumnType.STRING, true),
                new Column("Pattern", "Wzorzec numeru", ColumnType.STRING, true));
    }

    /** The tax rates of the fiscal printer: a letter and its rate. */
    public Table getTaxRates() {
        // The caller supplies the Symbol key; Rate may be null.
        return new Table(session, "TaxRate", 1, false,
                new Column("Symbol", "Symbol", ColumnType.STRING, true),
                new Column("Rate", "Stawka %", ColumnType.BIGDECIMAL, false),
                new Column("IsTaxFree", "Zwolniona", ColumnType.BOOLEAN, false));
    }

    /** The VAT rates the products refer to by id. */
    public Table getVatRates() {
        // The caller supplies VatRateId, the value the products' Stawka column holds.
        return new Table(session, "VatRate", 1, false,
                new Column("VatRateId", "Id", ColumnType.INTEGER, true),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("Rate", "Stawka %", ColumnType.BIGDECIMAL, false),
                new Column("FiscalSymbol", "Symbol fiskalny", ColumnType.STRING, false),
                new Column("IsTaxFree", "Zwolniona", ColumnType.BOOLEAN, false));
    }

    public Table getCurrencies() {
        // The database generates CurrencyId; Rate is required, while the three flags may be null.
        return new Table(session, "Currency", 1, true,
                new Column("CurrencyId", "Id", ColumnType.INTEGER, false),
                new Column("Code", "Kod", ColumnType.STRING, true),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("Rate", "Kurs", ColumnType.BIGDECIMAL, true),
                new Column("isDefault", "Domyślna", ColumnType.BOOLEAN, false),
                new Column("IsPayOutAllowed", "Wypłata dozwolona", ColumnType.BOOLEAN, false),
                new Column("isActive", "Aktywna", ColumnType.BOOLEAN, false));
    }

    public Table getPaymentForms() {
        // The database generates PaymentFormId; Type is an integer code that the caller must
        // supply.
        return new Table(session, "PaymentForm", 1, true,
                new Column("PaymentFormId", "Id", ColumnType.INTEGER, false),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("Type", "Rodzaj (kod)", ColumnType.INTEGER, true),
                new Column("isChangeAllowed", "Reszta", ColumnType.BOOLEAN, false),
                new Column("CardPaymentService", "Usługa kart", ColumnType.STRING, false),
                new Column("isActive", "Aktywna", ColumnType.BOOLEAN, false));
    }

    public OperatorStore getOperators() {
        // A new store on each call; it keeps only the session.
        return new OperatorStore(session);
    }

    public ParamStore getParamStore() {
        return new ParamStore(session);
    }

    /** The stock documents of the database, for the document editor. */
    public DocumentStudio getDocumentStudio() throws ConfigException {
        return new DocumentStudio(session);
    }

    /** The options of the shop (Konfig section Sklep): CentralneCeny 1, the prices are set by the head office. */
    public StoreOptions getStoreOptions() {
        // The setting is read on every call to isCentralPricingEnabled, not when the object is
        // made; only the exact value 1 turns central pricing on, and a missing key counts as 0.
        return () -> "1".equals(MainApplication.getSettingsStore().getValueOrDefault("Sklep", "CentralneCeny", "0"));
    }

    public ReceiptStore getReceiptStore() {
        return new ReceiptStore(session);
    }

    /** The closes of the station's shifts and its pay-ins, for the safe at the daily report. */
    public ShiftCloseStore getShiftCloseStore() {
        // Bound to this station's POS number at the time of the call.
        return new ShiftCloses(session, MainApplication.getPosNumber());
    }

    /** The station: its POS number. */
    public int getStationId() {
        return MainApplication.getPosNumber();
    }

    public Reports getReports() {
        return new ReportQueries(session);
    }

    /** The uses of promotions the filter asks for (the promotion usage report). */
    public List<PromotionUsage> loadPromotionUsage(ReportFilter filter) {
        // A static query on this session, so no Reports object has to be built first.
        return ReportQueries.loadPromotionUsage(session, filter);
    }

    /** The monitoring events of the stations (LogOperation), as a list. */
    public Table getMonitoringEvents() {
        // The database generates OperationId; no column here is required, so rows may come back
        // with nulls in any field.
        return new Table(session, "LogOperation", 1, true,
                new Column("OperationId", "Id", ColumnType.INTEGER, false),
                new Column("OperationDate", "Data", ColumnType.DATE, false),
                new Column("PosId", "Stanowisko", ColumnType.INTEGER, false),
                new Column("OperatorId", "Operator (id)", ColumnType.INTEGER, false),
                new Column("LogTypeId", "Typ zdarzenia (id)", ColumnType.INTEGER, false),
                new Column("Description", "Opis", ColumnType.STRING, false));
    }

    /** The promotion rules of a loyalty system (LoyaltyRule.System: PcLoyalty or MPlatform). */
    public Table getLoyaltyRules(String system) {
        // Filtered by System, so an insert stores the system given here.
        return new Table(session, "LoyaltyRule", 1, true,
                new Column("RuleId", "Id", ColumnType.INTEGER, false),
                new Column("Name", "Nazwa", ColumnType.STRING, true),
                new Column("RuleType", "Typ reguły", ColumnType.INTEGER, true)).where("System", system);
    }

    public Documents getDocuments() {
        // Documents is an inner class, so each instance reads through this object's session and
        // document settings.
        return new Documents();
    }

    /** The cash desk's record. */
    public DataRecord getCashDesk() {
        // The record holds only the station's POS number under Number; nothing is read from the
        // database.
        MutableDataRecord cashDesk = new MutableDataRecord();
        cashDesk.put("Number", MainApplication.getPosNumber());
        return cashDesk;
    }

    /** The customers of table Customer: the id, the tax id as its code, and the name. */
    public Customers getCustomers() {
        return id -> {
            // A null id gives null without any query.
            if (id == null) {
                return null;
            }
            // The id is turned into an int and bound as CustomerId; no matching row also gives
            // null, so a caller cannot tell a null id from an unknown one.
            DataRecord row = DbUtil.querySingle(session, "SELECT CustomerId, TaxId, Name FROM Customer WHERE CustomerId"
                    + " = :CustomerId", List.of(DbUtil.param("CustomerId", PosCacheFactory.getInstance().toInt(id))), null,
                    false);
            return row == null ? null : new Customer(row.getInt("CustomerId"), row.getString("TaxId"), row.getString("Name"));
        };
    }

    /** The number the next invoice to receipts gets (its counter of the year). */
    public int getCurrentNumber() {
        try {
            // Asks for the next counter of the invoice type, counted from the first day of the
            // current year; the checked DbConnectionException is thrown again as an unchecked
            // DbException.
            return pl.com.galnolix.pos72db.DocumentService.nextCounter(ReceiptType.INVOICE_FOR_CUSTUMER.getCode(),
                    ChangeSetFactory.of(ChangeSetFactory.now().getYear(), 1, 1), session, true, false);
        } catch (DbConnectionException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /** The store of the documents: the pages of the document lists, the documents, the drawer openings. */
    public MainApplication.DocumentStore getDocumentStore() {
        // A new DocumentStore on each call.
        return new MainApplication.DocumentStore();
    }

    /**
     * The parameters of the head office's system, kept in the program's parameters (Konfig): e.g.
     * _pcm/endOfCLosedPeriod, the last day of the closed period; _pcm/NipSearch 0 turns the search
     * of a recipient by tax id off.
     */
    public Parameters getParameters() {
        return new Parameters() {
            @Override
            public String getValue(String section, String key) {
                // A missing key gives null, because null is the default passed.
                return MainApplication.getSettingsStore().getValueOrDefault(section, key, null);
            }

            @Override
            public boolean isNipSearchEnabled() {
                // Only the exact value 0 turns the search off; a missing key reads as null and
                // keeps it on.
                return !"0".equals(getValue("_pcm", "NipSearch"));
            }
        };
    }

    /** [Application] StoreType: the kind of the shop, as the document searches take it. */
    public int getStoreType() {
        // Gives 0 when the parameter is not set.
        return MainApplication.getParams().getInt("Application", "StoreType", 0);
    }

    /** The full synchronisation with the head office's database. */
    public interface Synchronizer {
        boolean isFullSyncSupported();

        boolean synchronizeAll(CashierUser progress) throws ConfigException;
    }

    /**
     * A dictionary table of the list editors: its columns, the first keyCount of them its key. A
     * table whose key the database gives leaves it out of an INSERT. A filter (SQL of the code,
     * no values) limits the rows read; a stamped table gets the time of each change in
     * milliseconds and is deleted by marking its rows.
     */
    public static class Table implements DataSourceFactory.DataSource {

        private final DbSession session;
        private final String name;
        /**
         * keyCount may be 0, as for DocumentSettings; then the filter alone picks the rows of an
         * update or delete.
         */
        private final int keyCount;
        private final boolean keyGenerated;
        private final Column[] columns;
        /**
         * The values bound to the where filter, in the order it names them: load binds them as
         * they are, insert appends them as columns, and keyParams copies them before adding the
         * key.
         */
        private final ArrayList<SqlParam> fixed = DbUtil.newParams();
        /**
         * The SQL of the where conditions joined by AND; empty means no filter.
         */
        private final StringBuilder filter = new StringBuilder();
        /**
         * Both stay null until stamped is called; a null deletedColumn means delete really removes
         * the row.
         */
        private String changeColumn = null;
        private String deletedColumn = null;

        /**
         * The columns array is kept, not copied; its first keyCount entries form the key, and when
         * keyGenerated is set insert skips them.
         */
        public Table(DbSession session, String name, int keyCount, boolean keyGenerated, Column... columns) {
            this.session = session;
            this.name = name;
            this.keyCount = keyCount;
            this.keyGenerated = keyGenerated;
            this.columns = columns;
        }

        /** Limits the table to the rows with the value in the column; a new row gets it too. */
        public Table where(String column, Object value) {
            // Each call adds one equality on a parameter named after the column, e.g. where Grupa
            // then where DocType gives Grupa = :Grupa AND DocType = :DocType. The column name goes
            // into the SQL as text, so it must be a constant of the code.
            filter.append(filter.length() > 0 ? " AND " : "").append(column).append(" = :").append(column);
            fixed.add(DbUtil.param(column, value));
            // Returns this so the call can be chained right after construction.
            return this;
        }

        DbSession getSession() {
            return session;
        }

        /** Marks each change with the time in changeColumn, and deletes by setting deletedColumn to 1. */
        public Table stamped(String changeColumn, String deletedColumn) {
            // The two names are set together because delete writes changeColumn as well as
            // deletedColumn.
            this.changeColumn = changeColumn;
            this.deletedColumn = deletedColumn;
            return this;
        }

        public String getName() {
            return name;
        }

        @Override
        public Column[] getColumns() {
            return columns;
        }

        @Override
        public int getKeyCount() {
            return keyCount;
        }

        @Override
        public boolean isKeyGenerated() {
            return keyGenerated;
        }

        @Override
        public List<Object[]> load() throws TableAccessException {
            // Selects every column in its declared order, so row[i] below matches columns[i].
            StringBuilder sql = new StringBuilder("SELECT ");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(columns[i].name);
            }
            sql.append(" FROM ").append(name);
            // With a deleted column, rows marked deleted are hidden, and COALESCE counts a null
            // mark as not deleted; the filter, if any, comes first, joined by AND.
            String where = deletedColumn == null ? filter.toString()
                    : (filter.length() == 0 ? "" : filter + " AND ") + "COALESCE(" + deletedColumn + ", 0) = 0";
            if (!where.isEmpty()) {
                sql.append(" WHERE ").append(where);
            }
            // Orders by the bare key columns, or by the first column when there is no key, so rows
            // come back in the same order on every load.
            sql.append(" ORDER BY ").append(keyCount > 0 ? keyList(", ") : columns[0].name);
            List<Object[]> rows = new ArrayList<>();
            try {
                // The filter's values are bound here; a table without where passes an empty list.
                DeviceIterator cursor = DbUtil.query(session, sql.toString(), fixed, null, false);
                try {
                    while (cursor.hasNext()) {
                        DataRecord record = cursor.next();
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            // Values are read by column name, so a missing column raises
                            // MissingFieldException, which becomes TableAccessException below.
                            row[i] = record.getValue(columns[i].name);
                        }
                        rows.add(row);
                    }
                } finally {
                    // The cursor is closed even when reading a row fails.
                    cursor.close();
                }
            } catch (DbException | MissingFieldException e) {
                throw new TableAccessException(e.getMessage(), e);
            }
            return rows;
        }

        @Override
        public void insert(Object[] row) throws TableAccessException {
            StringBuilder names = new StringBuilder();
            StringBuilder values = new StringBuilder();
            ArrayList<SqlParam> params = DbUtil.newParams();
            // A generated key is left out because the loop starts after the key columns: for
            // Currency it inserts Code, Name, Rate and the three flags, but not CurrencyId.
            for (int i = keyGenerated ? keyCount : 0; i < columns.length; i++) {
                names.append(names.length() > 0 ? ", " : "").append(columns[i].name);
                values.append(values.length() > 0 ? ", " : "").append(':').append(columns[i].name);
                params.add(DbUtil.param(columns[i].name, row[i]));
            }
            // The filter values are added as columns, so a new row meets the filter and appears in
            // the next load.
            for (SqlParam value : fixed) {
                names.append(", ").append(value.getName());
                values.append(", :").append(value.getName());
                params.add(value);
            }
            // The stamp is the current time in milliseconds since the epoch.
            if (changeColumn != null) {
                names.append(", ").append(changeColumn);
                values.append(", :").append(changeColumn);
                params.add(DbUtil.param(changeColumn, System.currentTimeMillis()));
            }
            // The int that DbUtil.execute returns is taken as the generated key, and only row[0]
            // receives it, so a generated key has to be a single first column.
            int id = run("INSERT INTO " + name + " (" + names + ") VALUES (" + values + ")", params);
            if (keyGenerated) {
                row[0] = id;
            }
        }

        @Override
        public void update(Object[] row) throws TableAccessException {
            StringBuilder set = new StringBuilder();
            // Starts from the filter values and the key, which the WHERE needs; key columns are
            // never changed by an update.
            ArrayList<SqlParam> params = keyParams(row);
            for (int i = keyCount; i < columns.length; i++) {
                set.append(set.length() > 0 ? ", " : "").append(columns[i].name).append(" = :").append(columns[i].name);
                params.add(DbUtil.param(columns[i].name, row[i]));
            }
            if (changeColumn != null) {
                set.append(set.length() > 0 ? ", " : "").append(changeColumn).append(" = :").append(changeColumn);
                params.add(DbUtil.param(changeColumn, System.currentTimeMillis()));
            }
            // Skipped when there is nothing to set, e.g. when every column is key and the table is
            // not stamped, which would otherwise give an empty SET.
            if (set.length() > 0) {
                run("UPDATE " + name + " SET " + set + " WHERE " + rowCondition(), params);
            }
        }

        @Override
        public void delete(Object[] row) throws TableAccessException {
            ArrayList<SqlParam> params = keyParams(row);
            // An unstamped table loses the row; a stamped one keeps it with the mark set and a new
            // stamp, so load hides it while the row stays in the table.
            if (deletedColumn == null) {
                run("DELETE FROM " + name + " WHERE " + rowCondition(), params);
            } else {
                params.add(DbUtil.param(changeColumn, System.currentTimeMillis()));
                run("UPDATE " + name + " SET " + deletedColumn + " = 1, " + changeColumn + " = :" + changeColumn
                        + " WHERE " + rowCondition(), params);
            }
        }

        /** The key columns, each as "Name = :Name" joined by the separator, or bare for ", ". */
        private String keyList(String separator) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < keyCount; i++) {
                list.append(i > 0 ? separator : "").append(columns[i].name);
                // The separator ", " is the ORDER BY form with bare names; any other separator
                // gives conditions, e.g. Sekcja = :Sekcja AND Klucz = :Klucz.
                if (!separator.equals(", ")) {
                    list.append(" = :").append(columns[i].name);
                }
            }
            return list.toString();
        }

        /** The row's key and the table's filter: the condition of an UPDATE or DELETE of one row. */
        private String rowCondition() {
            String keys = keyList(" AND ");
            // With no key the filter alone picks the rows; with both, the key comes first and then
            // the filter, e.g. Nazwa = :Nazwa AND Grupa = :Grupa for a params table.
            return keys.isEmpty() ? filter.toString() : filter.length() == 0 ? keys : keys + " AND " + filter;
        }

        private ArrayList<SqlParam> keyParams(Object[] row) {
            // Copies fixed, so adding key parameters never makes the shared filter list grow from
            // one call to the next.
            ArrayList<SqlParam> params = new ArrayList<>(fixed);
            for (int i = 0; i < keyCount; i++) {
                params.add(DbUtil.param(columns[i].name, row[i]));
            }
            return params;
        }

        private int run(String sql, ArrayList<SqlParam> params) throws TableAccessException {
            try {
                // The table name and a colon are passed as the message prefix; a DbException
                // becomes TableAccessException.
                return DbUtil.execute(session, sql, params, name + ": ", false);
            } catch (DbException e) {
                throw new TableAccessException(e.getMessage(), e);
            }
        }
    }

    /** The operators of the program (table Operator). */
    public static final class OperatorStore {

        private final DbSession session;

        /**
         * Package-private, so outside this package a store is only obtained through getOperators.
         */
        OperatorStore(DbSession session) {
            this.session = session;
        }

        /** The operators as the rows of their list. */
        public Table getRows() {
            // A new operators table on the same session on each call.
            return operators(session);
        }

        /** The id and name of each operator, by login. */
        public ValueTable getValueTable() throws ConfigException {
            List<DocumentId> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            try {
                // Sorted by login; ids and names are filled together, so index i of both lists is
                // the same operator.
                DeviceIterator rows = DbUtil.query(session, "SELECT OperatorId, FirstName, FamilyName FROM Operator"
                        + " ORDER BY Login", DbUtil.newParams(), null, false);
                try {
                    while (rows.hasNext()) {
                        DataRecord row = rows.next();
                        ids.add(PosCacheFactory.getInstance().fromInt(row.getInt("OperatorId")));
                        // The name shown is the first and family name joined by one space.
                        names.add(row.getString("FirstName") + " " + row.getString("FamilyName"));
                    }
                } finally {
                    rows.close();
                }
            } catch (DbException e) {
                // A read failure surfaces as ConfigException.
                throw new ConfigException(e.getMessage(), e);
            }
            return new ValueTable(ids, names);
        }

        /** The operator of the id, with its name and rights. */
        public CashierClearing getOperator(DocumentId id) {
            return OperatorLogin.userOf(id, OperatorController.getOperator(session, id, false));
        }
    }

    /** The parameters imported from the head office's system (ParamConfig group PCMarket). */
    public static final class ParamStore extends Table {

        /**
         * The where call in the constructor fixes every instance to the imported group, for reads
         * and inserts alike.
         */
        ParamStore(DbSession session) {
            super(session, "ParamConfig", 1, false,
                    new Column("Nazwa", "Nazwa", ColumnType.STRING, true),
                    new Column("Wartosc", "Wartość", ColumnType.STRING, false));
            where("Grupa", "PCMarket");
        }

        /** Whether a receipt shows its rounding: the imported parameter PokazZaokraglenie is 1. */
        public boolean isRoundingShown() {
            try {
                // Looks for the first PokazZaokraglenie row; only the value 1 shows the rounding,
                // and a missing row or a read failure, which is logged, gives false.
                for (Object[] row : load()) {
                    if ("PokazZaokraglenie".equals(row[0])) {
                        return "1".equals(row[1]);
                    }
                }
            } catch (TableAccessException e) {
                MainApplication.getLogger().log(java.util.logging.Level.WARNING, "Parametry importowane", e);
            }
            return false;
        }
    }

    public interface StoreOptions {
        boolean isCentralPricingEnabled();
    }

    /** The shift-close documents and pay-ins of the daily report. */
    public interface ShiftCloseStore {
        DataRecord findShiftCloseDocument(boolean today) throws DocumentNotFoundException, ConfigException;

        RecordArray findPayIns(ChangeSet day, int stationId);
    }

    public interface Reports {
        DeviceIterator getStockQuantities(boolean services, boolean withPrepaids, boolean hidden) throws DatabaseException;

        DeviceIterator getSafeOperations(ChangeSet from, ChangeSet to)
                throws DatabaseException, DataFormatException, SafeClosedException;

        DeviceIterator getReceipts(ChangeSet from, ChangeSet to, boolean withInvoices, List cashierIds, String cardNumber,
                boolean positiveOnly) throws DataAccessException, DataFormatException, ConfigException;

        /** The documents, quantity and value sold in each hour of the period. */
        DeviceIterator getHourlySales(ChangeSet from, ChangeSet to) throws DatabaseException;
    }

    /** The sale documents: receipts, invoices, corrections, cash movements and their settings. */
    public final class Documents {

        /**
         * The settings of a kind of document: the comments offered on it (Texts) and whether one
         * must be given (CommentObligatory); none when they were never set.
         */
        public DataRecord getDocumentSettings(ReceiptType type) throws ConfigException {
            // Starts empty; keys are added only from the rows found.
            MutableDataRecord settings = new MutableDataRecord();
            ArrayValue texts = new ArrayValue(ColumnType.STRING);
            try {
                for (Object[] row : getDocumentSettingsTable(type).load()) {
                    // A null Texts gives no entries; each piece split on ';' is trimmed and blank
                    // ones are dropped, e.g. a; ;b  gives a and b.
                    for (String text : row[0] == null ? new String[0] : ((String) row[0]).split(";")) {
                        if (!text.trim().isEmpty()) {
                            texts.add(text.trim());
                        }
                    }
                    // A non-zero number means obligatory; with several rows the texts add up and
                    // the last row's flag wins, and with none CommentObligatory is absent.
                    settings.put("CommentObligatory", row[1] != null && ((Number) row[1]).intValue() != 0);
                }
            } catch (TableAccessException e) {
                throw new ConfigException(e.getMessage(), e);
            }
            // Texts is always put, empty when nothing was set.
            settings.putArray("Texts", texts);
            return settings;
        }

        /** The stored receipt, with its lines and payments. */
        public StoredReceipt loadReceipt(DocumentId id, boolean withLines) {
            return StoredReceipt.load(id, session);
        }

        /**
         * The stored correction of a receipt (a refund to it): as getCorrectionInvoice, the base
         * being the receipt (of type 1) it refunds.
         *
         * @throws ConfigException when the document corrects no receipt
         */
        public OrderDocument getCorrection(DocumentId id) throws ConfigException {
            // 1 is the type code the join requires of the base document; the last argument only
            // goes into the error message.
            return correction(id, "1", "paragonu");
        }

        /**
         * The stored correction of an invoice: a document linked to the invoice it corrects (of type 9
         * or 31), with its DocId, DocNumber, Date, PosNumber, CustomerId, TaxPayerId, OperatorId and
         * the invoice's BaseDocNumber and BaseDocDate.
         *
         * @throws ConfigException when the document corrects no invoice
         */
        public OrderDocument getCorrectionInvoice(DocumentId id) throws ConfigException {
            // Either invoice type code is accepted as the base.
            return correction(id, "9, 31", "faktury");
        }

        /** The correction of the document linked to it of the base types (a list of type codes). */
        private OrderDocument correction(DocumentId id, String baseTypes, String base) throws ConfigException {
            // The correction r is joined through ReceiptToReceipt to its base b, and b must have
            // one of the listed types, so a document linked only to other types gives no row.
            // baseTypes goes into the SQL as text; only the constants above are passed.
            DataRecord row = DbUtil.querySingle(session, "SELECT r.DocNr, r.OperationDate, r.CustomerId, r.TaxPayerId,"
                    + " r.OperatorId, b.DocNr AS BaseDocNr, b.OperationDate AS BaseDate, b.CustomerId AS BaseCustomerId,"
                    + " b.TaxPayerId AS BaseTaxPayerId FROM Receipt r JOIN ReceiptToReceipt l ON l.PosId = r.PosId AND"
                    + " l.ReceiptId = r.ReceiptId JOIN Receipt b ON b.PosId = l.PosId2 AND b.ReceiptId = l.ReceiptId2 AND"
                    + " b.Type IN (" + baseTypes + ") WHERE r.PosId = :PosId AND r.ReceiptId = :ReceiptId", key(id), null,
                    false);
            if (row == null) {
                throw new ConfigException("Dokument " + id + " nie jest korektą " + base, null);
            }
            MutableDataRecord correction = new MutableDataRecord();
            correction.put("DocId", id);
            correction.put("DocNumber", row.getString("DocNr"));
            correction.put("Date", row.getDate("OperationDate"));
            // PosNumber is the first part of the id, as text.
            correction.put("PosNumber", String.valueOf(id.getParts()[0]));
            // The correction's own customer is used when set, otherwise the base document's;
            // TaxPayerId falls back the same way.
            correction.put("CustomerId", row.getValue("CustomerId") != null ? row.getValue("CustomerId")
                    : row.getValue("BaseCustomerId"));
            correction.put("TaxPayerId", row.getValue("TaxPayerId") != null ? row.getValue("TaxPayerId")
                    : row.getValue("BaseTaxPayerId"));
            correction.put("OperatorId", row.getValue("OperatorId"));
            correction.put("BaseDocNumber", row.getString("BaseDocNr"));
            correction.put("BaseDocDate", row.getDate("BaseDate"));
            return ArrayUtil.toOrderDocument(correction);
        }

        /** The active payment forms, by id. */
        public PaymentSource getPaymentSource() throws ConfigException {
            try {
                // A DbException while building the payment source becomes ConfigException.
                return new PaymentSource();
            } catch (DbException e) {
                throw new ConfigException(e.getMessage(), e);
            }
        }

        /**
         * The stored pay-in or pay-out: its type, number, kind (ExtType), operator and amount in the
         * currency it was paid in.
         *
         * @throws DbException when the document is no pay-in or pay-out
         */
        public CashMovement getCashMovement(DocumentId id) {
            // Only types 3 and 4 match; the outer joins keep the row when the operator, payment or
            // currency is missing, and those fields then read as null.
            DataRecord row = DbUtil.querySingle(session, "SELECT r.Type, r.DocNr, r.ExtType, r.TotalBrutto, o.FirstName,"
                    + " o.FamilyName, c.Code FROM Receipt r LEFT JOIN Operator o ON o.OperatorId = r.OperatorId LEFT JOIN"
                    + " ReceiptPayment p ON p.PosId = r.PosId AND p.ReceiptId = r.ReceiptId LEFT JOIN Currency c ON"
                    + " c.CurrencyId = p.CurrencyId WHERE r.PosId = :PosId AND r.ReceiptId = :ReceiptId AND r.Type IN (3, 4)",
                    key(id), null, false);
            if (row == null) {
                // Unchecked, unlike the ConfigException of the correction lookups.
                throw new DbException("Dokument " + id + " nie jest wpłatą ani wypłatą");
            }
            return new CashMovement(row);
        }

        /**
         * The stored document as a receipt with its number and lines, to print it again.
         *
         * @throws DbException when it cannot be read or a product of it is gone
         */
        public Receipt getReceipt(DocumentId id, boolean withLines) {
            try {
                // The stored document is loaded and then turned into a Receipt on this session; a
                // SafeDocumentException becomes the unchecked DbException.
                return Receipt.fromStored(StoredReceipt.load(id, session), session);
            } catch (unnamed.SafeDocumentException e) {
                throw new DbException(e.getMessage(), e);
            }
        }

        /**
         * The stored invoice: DocId, DocNumber, Date, customerId, TaxPayerId, operatorId, PosNumber,
         * its invoice data (PaymentToDate, PaymentFormId, PaidInCash, Comment, Gastronomic,
         * LicensePlate) and the receipts it was issued to (BaseReceipt: DocId, DocNumber).
         *
         * @throws DbException when there is no such invoice
         */
        public DataRecord getInvoiceRecord(DocumentId id) {
            // One key list serves both queries below, and neither adds to it.
            ArrayList<SqlParam> key = key(id);
            // queryRequired fails with the message given when there is no row, instead of
            // returning null. The invoice data comes through a LEFT JOIN, so its six fields read
            // as null for a document without InvoiceData.
            DataRecord row = DbUtil.queryRequired(session, "SELECT r.DocNr, r.OperationDate, r.CustomerId, r.TaxPayerId,"
                    + " r.OperatorId, d.PaymentToDate, d.PaymentFormId, d.PaidInCash, d.Comment, d.Gastronomic,"
                    + " d.LicensePlate, r.Type FROM Receipt r LEFT JOIN InvoiceData d ON d.PosId = r.PosId AND d.ReceiptId ="
                    + " r.ReceiptId WHERE r.PosId = :PosId AND r.ReceiptId = :ReceiptId", key, null,
                    "Brak faktury " + id, false);
            MutableDataRecord invoice = new MutableDataRecord();
            invoice.put("DocId", id);
            invoice.put("Type", row.getValue("Type"));
            // A null number becomes the empty string.
            invoice.put("DocNumber", row.getString("DocNr") == null ? "" : row.getString("DocNr"));
            invoice.put("Date", row.getDate("OperationDate"));
            // The keys customerId and operatorId are lower-case, unlike the others, and readers
            // must use them exactly.
            invoice.put("customerId", row.getValue("CustomerId"));
            invoice.put("TaxPayerId", row.getValue("TaxPayerId"));
            invoice.put("operatorId", row.getValue("OperatorId"));
            invoice.put("PosNumber", String.valueOf(id.getParts()[0]));
            for (String column : new String[] {"PaymentToDate", "PaymentFormId", "PaidInCash", "Comment", "Gastronomic",
                "LicensePlate"}) {
                invoice.put(column, row.getValue(column));
            }
            ArrayValue receipts = new ArrayValue(ColumnType.STRUCT);
            // Here the invoice is the linking side (l.PosId, l.ReceiptId) and its receipts the
            // linked side, the reverse of the correction query, where the correction links to its
            // base; rows come ordered by receipt id.
            DeviceIterator links = DbUtil.query(session, "SELECT r.PosId, r.ReceiptId, r.DocNr FROM ReceiptToReceipt l"
                    + " JOIN Receipt r ON r.PosId = l.PosId2 AND r.ReceiptId = l.ReceiptId2 WHERE l.PosId = :PosId AND"
                    + " l.ReceiptId = :ReceiptId ORDER BY r.ReceiptId", key, null, false);
            try {
                while (links.hasNext()) {
                    DataRecord link = links.next();
                    MutableDataRecord receipt = new MutableDataRecord();
                    // The id is rebuilt from its two parts, the reverse of key.
                    receipt.put("DocId", PosCacheFactory.getInstance().fromParts(link.getInt("PosId"),
                            link.getInt("ReceiptId")));
                    receipt.put("DocNumber", link.getString("DocNr"));
                    receipts.add(receipt);
                }
            } finally {
                // The cursor is closed even when a row fails to read.
                links.close();
            }
            invoice.putArray("BaseReceipt", receipts);
            return invoice;
        }

        /** How many times the payments of the document were changed (table PaymentChange). */
        public int getPaymentChangeCount(DocumentId id) {
            // COUNT always gives one row, 0 when the payments were never changed.
            return DbUtil.querySingle(session, "SELECT COUNT(*) AS N FROM PaymentChange WHERE PosId = :PosId"
                    + " AND ReceiptId = :ReceiptId", key(id), null, false).getInt("N");
        }

        public ChangeSet getDocumentDate(DocumentId id) {
            // The stored date is carried over as its milliseconds.
            return ChangeSetFactory.of(DbUtil.querySingle(session, "SELECT OperationDate FROM Receipt WHERE PosId"
                    + " = :PosId AND ReceiptId = :ReceiptId", key(id), null, false).getDate("OperationDate").getTime());
        }

        /** Replaces the payments of the document with the ones given; the change is booked on the first cash one. */
        public void changePayments(DocumentSource payments, DocumentId id) {
            ArrayList<SqlParam> params = key(id);
            // All current payments of the document are deleted first, so the entries given become
            // its whole payment list.
            DbUtil.execute(session, "DELETE FROM ReceiptPayment WHERE PosId = :PosId AND ReceiptId = :ReceiptId", params,
                    "", false);
            boolean changeBooked = false;
            for (DocumentSource.Entry entry : payments.getEntries()) {
                ArrayList<SqlParam> row = key(id);
                // Currency and form ids are narrowed to int.
                row.add(DbUtil.param("CurrencyId", (int) entry.getCurrency().getId().getValue()));
                row.add(DbUtil.param("PaymentFormId", (int) entry.getForm().getId().getValue()));
                row.add(DbUtil.param("Value", entry.getValue().toBigDecimal()));
                row.add(DbUtil.param("ValueInCurrency", entry.getAmount().toBigDecimal()));
                // Only the first cash entry carries the change, e.g. entries card 50, cash 20 and
                // cash 10 with change 5 store change 0, 5 and 0.
                boolean cash = !changeBooked && entry.getForm().getKind() == PaymentKind.CASH;
                row.add(DbUtil.param("Change", (cash ? payments.getChange() : Amount.ZERO).toBigDecimal()));
                changeBooked |= cash;
                // The change is bound to both Change and ChangeInCurrency, and Description is
                // stored empty.
                DbUtil.execute(session, "INSERT INTO ReceiptPayment (PosId, ReceiptId, CurrencyId, PaymentFormId, Value,"
                        + " ValueInCurrency, Change, ChangeInCurrency, Description) VALUES (:PosId, :ReceiptId,"
                        + " :CurrencyId, :PaymentFormId, :Value, :ValueInCurrency, :Change, :Change, '')", row, "", false);
            }
            // ChangeTime is added to the key list only after the delete, so it goes only into the
            // PaymentChange insert; each payment row built its own key list.
            params.add(DbUtil.param("ChangeTime", new Date()));
            // One PaymentChange row per call, which getPaymentChangeCount counts.
            DbUtil.execute(session, "INSERT INTO PaymentChange (PosId, ReceiptId, ChangeTime) VALUES (:PosId, :ReceiptId,"
                    + " :ChangeTime)", params, "", false);
        }

        private ArrayList<SqlParam> key(DocumentId id) {
            // A new list on each call, so callers may add their own parameters to it.
            ArrayList<SqlParam> params = DbUtil.newParams();
            try {
                // The id splits into PosId and then ReceiptId; a RecordException becomes the
                // unchecked DbException.
                int[] parts = PosCacheFactory.getInstance().split(id);
                params.add(DbUtil.param("PosId", parts[0]));
                params.add(DbUtil.param("ReceiptId", parts[1]));
            } catch (RecordException e) {
                throw new DbException(e.getMessage(), e);
            }
            return params;
        }

        /** The time of the last daily fiscal report of the station, or null before the first. */
        public ChangeSet getLastReportDate(int cashDesk) throws ConfigException, DataAccessException {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosNumber", cashDesk));
            try {
                // MAX gives one row even when there are no reports, holding null, and that null is
                // returned as it is.
                DataRecord last = DbUtil.querySingle(session, "SELECT MAX(ReportTime) AS ReportTime FROM DailyReport"
                        + " WHERE PosNumber = :PosNumber", params, null, false);
                return last.getDate("ReportTime") == null ? null : ChangeSetFactory.of(last.getDate("ReportTime").getTime());
            } catch (DbException e) {
                throw new ConfigException(e.getMessage(), e);
            }
        }
    }

    public interface Customers {
        Customer getCustomer(DocumentId id) throws ConfigException;
    }

    /** The parameters of the head office's system (PC-Market). */
    public interface Parameters {
        String getValue(String section, String key);

        boolean isNipSearchEnabled();
    }
}
