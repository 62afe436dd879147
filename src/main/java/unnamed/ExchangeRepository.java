/*
 * Each import call writes one record or page through ExchangeStore's helpers and calls changed,
 * which counts only while notifications are off; flush logs that count and zeroes it. Head-office
 * ids are resolved with idOf, so VAT rates, card formats, units and groups must be imported before
 * the products and discount levels that name them. Outgoing data leave as DeviceIterators over
 * lists. Document ids are built by ids.fromParts from station and receipt number and taken apart
 * by split. Document queries join the DOCUMENTS base with fragments that share one args list of
 * name and value pairs.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.pos72db.Pos72Receipt;
import pl.com.galnolix.pos72db.ProgramParameter;

/**
 * The station's database as the data exchange sees it. The head office's master data goes into
 * the tables the program reads (Towar and KodDod, Customer, Operator, VatRate, Jm, Asort,
 * Category, Currency, PaymentForm, BarcodeFormat, CardFormat, DiscountLevel, Pos, Konfig,
 * DocNumbering, DocumentSettings, OperatorProfile, LoyaltyRule, the images of ParamConfig), each
 * row by the ExternalId the head office gave it; data no part of the station reads is kept in
 * ExchangeRecord. The station's own data and documents go out with their ids, and the ids the
 * head office gives them come back into the same ExternalId columns. The parameters and
 * properties of the exchange live in ParamConfig.
 */
public class ExchangeRepository extends ExchangeStore implements DocumentRepository {

    /** The ParamConfig group of the exchange's properties. */
    static final String PROPERTIES = "DataExchangeProperties";

    /**
     * true means changes are not counted. Being volatile, a value set by setNotificationsEnabled
     * on one thread is seen by changed on another.
     */
    private volatile boolean notifications = true;
    /**
     * Guarded by this object's monitor: changed adds one per counted change, and flush logs the
     * total and zeroes it.
     */
    private int changes = 0;
    /**
     * Cache of the barcode formats not marked deleted. null means not loaded: isCacheLoaded
     * reports that, and importBarcodeFormats sets null so the next loadCache reads the new rows.
     */
    private ArrayList<DataRecord> barcodeFormats = null;

    public ExchangeRepository(DbSession session, AppLogger logger) {
        super(session, logger);
    }

    // --- the session ---

    @Override
    public String getProperty(String name) throws ExportException {
        // Properties are read and written by name under the group PROPERTIES through getValue and
        // setValue, the same pair that parameters and card panel images use with other groups.
        return getValue(PROPERTIES, name);
    }

    @Override
    public void setProperty(String name, String value) throws ExportException {
        setValue(PROPERTIES, name, value);
    }

    /** While notifications are off, the rows an import changes are counted; flush logs them. */
    @Override
    public void setNotificationsEnabled(boolean enabled) {
        // Turning notifications back on does not flush; the count kept so far stays until flush is
        // called.
        notifications = enabled;
    }

    @Override
    public synchronized void flush() {
        // Logs only a positive count but always zeroes it, so each flush covers the changes since
        // the previous one. Three changed calls with notifications off log 3, and a second flush
        // right after logs nothing.
        if (changes > 0) {
            logger.log(Level.INFO, "Wymiana danych zmieniła rekordów: " + changes);
        }
        changes = 0;
    }

    private synchronized void changed() {
        // With notifications on the change is not counted at all, so only changes made while they
        // were off reach the log.
        if (!notifications) {
            changes++;
        }
    }

    /** An import stops when the thread of its session was interrupted (the session was cancelled). */
    @Override
    public boolean isCancelled() {
        // isInterrupted reads the calling thread's flag without clearing it. So a cancel is seen
        // only on the session's own thread, and it is still seen on later calls.
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public boolean isAvailable() throws ExportException {
        // Available when the trivial query gives back a row.
        return single("SELECT 1 AS Ok") != null;
    }

    @Override
    public void finishImport() throws ExportException {
        // The end of the import is kept as text in ExportWorker.TIME_FORMAT. The rate-change time
        // is written and read back in the same format.
        setProperty("CzasZakonczeniaImportu", ChangeSetFactory.now().format(ExportWorker.TIME_FORMAT));
    }

    // --- parameters ---

    @Override
    public String getParameter(ProgramParameter parameter, String scope) throws ExportException {
        // The scope names the group, and the enum constant's name names the entry.
        return getValue(scope, parameter.name());
    }

    /** Each value under the local parameter of its head-office name (booleans as 1 and 0). */
    @Override
    public void saveParameters(DataRecord values) throws ExportException {
        // The record must be a MutableDataRecord, since its field names are walked.
        MutableDataRecord fields = (MutableDataRecord) values;
        for (String name : fields.getNames()) {
            ProgramParameter parameter = ProgramParameter.ofHeadOfficeName(name);
            Object value = fields.getValue(name);
            // Booleans become "1" or "0"; any other value is taken as getString gives it.
            String text = value instanceof Boolean ? ((Boolean) value ? "1" : "0") : fields.getString(name);
            // A name with no local parameter is still kept, under group _pcm with its head-office
            // name: an unknown field Z holding true becomes _pcm/Z = "1". Each field counts as one
            // change.
            setValue(parameter != null ? parameter.getScope() : "_pcm", parameter != null ? parameter.name() : name, text);
            changed();
        }
    }

    /** Each parameter (Section, Key, Value) into the program's settings (Konfig). */
    @Override
    public void importConfigParams(RecordArray params) throws ExportException {
        for (int i = 0; i < params.size(); i++) {
            // Each element must be a record; its Section, Key and Value are taken as text.
            DataRecord param = (DataRecord) params.get(i);
            konfig(param.getString("Section"), param.getString("Key"), param.getString("Value"));
        }
    }

    private void konfig(String section, String key, String value) throws ExportException {
        // Updates first and inserts only when execute reports no row updated, so an existing key
        // gets the new value and a missing one is added. Either way it counts one change.
        if (execute("UPDATE Konfig SET Wartosc = :V WHERE Sekcja = :S AND Klucz = :K", "V", value, "S", section,
                "K", key) == 0) {
            execute("INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES (:S, :K, :V)", "S", section, "K", key,
                    "V", value);
        }
        changed();
    }

    // --- master data from the head office ---

    /** A station (Number, Name, PosExtId); a station new to the database is given back. */
    @Override
    public PosStation importPosStation(DataRecord station) throws ExportException {
        int number = station.getInt("Number");
        // Whether the station is known is read before save, because afterwards the row would exist
        // and every station would look known.
        boolean known = single("SELECT PosId FROM Pos WHERE PosId = :P", "P", number) != null;
        save("Pos", "PosId", number, record("Number", number, "Name", text(station, "Name")), null);
        // PosExtId is optional; without it no external id is set.
        if (station.has("PosExtId")) {
            setExternalId("Pos", number, station.getString("PosExtId"));
        }
        changed();
        // A station that was not yet in Pos comes back as a PosStation; a known one gives null.
        return known ? null : new PosStation(number, text(station, "Name"));
    }

    /** Images (Name, Data in Base64, Deleted) of the card panels; panels are kept as they come. */
    @Override
    public ImageResult importImages(RecordArray images, RecordArray panels, Releasable status) throws ExportException {
        ArrayValue removed = new ArrayValue(ColumnType.STRING);
        int count = 0;
        for (int i = 0; i < images.size(); i++) {
            DataRecord image = (DataRecord) images.get(i);
            // An absent Deleted flag means the image is saved. A deleted one is removed from the
            // CardPanels group and its name listed.
            if (image.has("Deleted") && image.getBoolean("Deleted")) {
                execute("DELETE FROM ParamConfig WHERE Grupa = 'CardPanels' AND Nazwa = :N", "N", image.getString("Name"));
                removed.add(image.getString("Name"));
            } else {
                setValue("CardPanels", image.getString("Name"), image.getString("Data"));
                count++;
            }
            changed();
        }
        // The panels go through storeAll, keyed by PanelExtId, whatever the images held.
        storeAll("Panel", "PanelExtId", panels);
        if (status != null) {
            status.reportStatus("[Obrazki] zapisano " + count + ", usunięto " + removed.size());
        }
        // The count adds every panel to the saved images: 3 images with one deleted, plus 2
        // panels, give 4 and a list holding the deleted name. With nothing deleted the list is
        // null, not empty.
        return new ImageResult(count + panels.size(), removed.size() > 0 ? removed : null);
    }

    /** The thresholds (Levels: CardFormatExtId, Threshold, Discount) replace those kept. */
    @Override
    public void importDiscountLevels(DataRecord levels) throws ExportException {
        // Every kept level is deleted first, then the new ones are inserted one by one. Each names
        // its card format by CardFormatExtId, so card formats must be imported before the levels.
        execute("DELETE FROM DiscountLevel");
        RecordArray rows = levels.getArray("Levels");
        for (int i = 0; i < rows.size(); i++) {
            DataRecord level = (DataRecord) rows.get(i);
            Integer format = idOf("CardFormat", "CardFormatId", text(level, "CardFormatExtId"));
            // An unknown card format stops the loop at that level with ExportException.
            if (format == null) {
                throw new ExportException("Poziom rabatu: brak formatu karty " + text(level, "CardFormatExtId"));
            }
            execute("INSERT INTO DiscountLevel (CardFormatId, Threshold, Discount) VALUES (:F, :T, :D)", "F", format,
                    "T", level.getDecimal("Threshold"), "D", level.getDecimal("Discount"));
            changed();
        }
    }

    @Override
    public void importProvinces(String[] provinces) throws ExportException {
        for (String province : provinces) {
            // A province is kept with its own name as the key.
            store("Province", province, record("Name", province));
        }
    }

    @Override
    public void importAirline(DataRecord airline) throws ExportException {
        // The whole record is kept, keyed by AirlineExtId; airports below are keyed likewise by
        // AirportExtId.
        store("Airline", airline.getString("AirlineExtId"), airline);
    }

    @Override
    public void importAirport(DataRecord airport) throws ExportException {
        store("Airport", airport.getString("AirportExtId"), airport);
    }

    @Override
    public void importBarcodeFormats(DataRecord[] formats) throws ExportException {
        for (DataRecord format : formats) {
            // IsDeleted 0 brings back a format sent again even if it was marked deleted.
            // LastChange takes the current time in milliseconds.
            saveByExternalId("BarcodeFormat", "BarcodeFormatId", false, format.getString("BarcodeFormatExtId"),
                    record("Name", text(format, "Name"), "Prefix", text(format, "Prefix"), "NumberLength",
                            format.getInteger("NumberLength"), "WeighedInterpretation", integer(format, "WeighedInterpretation"),
                            "WeighedPrecision", integer(format, "WeighedPrecision"), "PriceVerifier",
                            integer(format, "PriceVerifier"), "IsDeleted", 0, "LastChange", System.currentTimeMillis()));
            changed();
        }
        // Drops the cache after every import, so isCacheLoaded is false until loadCache reads the
        // new formats.
        barcodeFormats = null;
    }

    private static Integer integer(DataRecord record, String name) {
        // An absent field gives null, so a missing optional column is written as null rather than
        // failing.
        return record.has(name) ? record.getInteger(name) : null;
    }

    private static int flag(DataRecord record, String name, boolean otherwise) {
        // An absent field takes otherwise, and the result is 1 or 0: flag(currency, "IsActive",
        // true) gives 1 when IsActive is missing.
        return (record.has(name) ? record.getBoolean(name) : otherwise) ? 1 : 0;
    }

    @Override
    public void importCategory(DataRecord category) throws ExportException {
        // IsDeleted 0 brings back a category that deleteCategory had marked deleted.
        saveByExternalId("Category", "CategoryId", false, category.getString("CategoryExtId"),
                record("Name", text(category, "Name"), "IsDeleted", 0, "LastChange", System.currentTimeMillis()));
        changed();
    }

    @Override
    public void deleteCategory(String externalId) throws ExportException {
        // Only marks the row deleted and stamps LastChange. An unknown external id gives a null
        // id, and CategoryId = NULL matches no row, so nothing changes, though a change is still
        // counted.
        execute("UPDATE Category SET IsDeleted = 1, LastChange = :T WHERE CategoryId = :C", "T",
                System.currentTimeMillis(), "C", idOf("Category", "CategoryId", externalId));
        changed();
    }

    @Override
    public void importCurrency(DataRecord currency) throws ExportException {
        // A missing Rate is 1. A missing IsActive or IsPayOutAllowed counts as 1, and a missing
        // IsDefault as 0.
        saveByExternalId("Currency", "CurrencyId", true, currency.getString("CurrencyExtId"),
                record("Name", text(currency, "Name"), "Code", text(currency, "Code"), "Rate",
                        currency.has("Rate") ? currency.getDecimal("Rate") : BigDecimal.ONE, "isActive",
                        flag(currency, "IsActive", true), "isDefault", flag(currency, "IsDefault", false),
                        "IsPayOutAllowed", flag(currency, "IsPayOutAllowed", true)));
        changed();
    }

    /** The rate of the currency (CurrencyExtId, Rate); the time of the change is kept. */
    @Override
    public void importCurrencyRate(DataRecord rate) throws ExportException {
        // The currency is matched on its ExternalId column directly. When no row is updated the
        // call fails before the change time is stored.
        if (execute("UPDATE Currency SET Rate = :R WHERE ExternalId = :E", "R", rate.getDecimal("Rate"), "E",
                rate.getString("CurrencyExtId")) == 0) {
            throw new ExportException("Kurs waluty: brak waluty " + rate.getString("CurrencyExtId"));
        }
        // The time of the last rate change, read back by readRateLogLastEntryDate.
        setProperty("CzasZmianyKursow", ChangeSetFactory.now().format(ExportWorker.TIME_FORMAT));
        changed();
    }

    @Override
    public void importCustomerCategories(RecordArray categories) throws ExportException {
        // Customer categories, countries, consents and person types are each kept through
        // storeAll, keyed by their own ExtId field.
        storeAll("CustomerCategory", "CategoryExtId", categories);
    }

    @Override
    public void importCountries(RecordArray countries) throws ExportException {
        storeAll("Country", "CountryExtId", countries);
    }

    @Override
    public void importConsents(RecordArray consents) throws ExportException {
        storeAll("Consent", "ConsentExtId", consents);
    }

    @Override
    public void importPersonTypes(RecordArray types) throws ExportException {
        storeAll("PersonType", "PersonTypeExtId", types);
    }

    @Override
    public void importCardFormat(DataRecord format) throws ExportException {
        // A missing Discount is written as null.
        saveByExternalId("CardFormat", "CardFormatId", true, format.getString("CardFormatExtId"),
                record("Name", text(format, "Name"), "Prefix", text(format, "Prefix"), "NumberLength",
                        format.getInteger("NumberLength"), "Discount", format.has("Discount") ? format.getDecimal("Discount") : null));
        changed();
    }

    @Override
    public void deleteCardFormat(String externalId) throws ExportException {
        // Unlike categories, card formats are deleted outright. An unknown external id gives
        // CardFormatId = NULL, which deletes nothing.
        execute("DELETE FROM CardFormat WHERE CardFormatId = :C", "C", idOf("CardFormat", "CardFormatId", externalId));
        changed();
    }

    private MutableDataRecord customerRow(DataRecord customer, boolean withCard) {
        // The name and address fields go through text; Discount is null when absent.
        MutableDataRecord row = record("Name", text(customer, "Name"), "TaxId", text(customer, "TaxId"), "Street",
                text(customer, "Street"), "PostCode", text(customer, "PostCode"), "City", text(customer, "City"),
                "Discount", customer.has("Discount") ? customer.getDecimal("Discount") : null);
        if (withCard) {
            // CardNumber is put into the row only when withCard is set; otherwise the row has no
            // such column.
            row.put("CardNumber", text(customer, "CardNumber"));
        }
        return row;
    }

    /** A customer by CustomerExtId; its card number only when updateCardNumbers. */
    @Override
    public void importCustomer(DataRecord customer, boolean updateCardNumbers, boolean firstExchange)
            throws ExportException {
        // The card number comes in only with updateCardNumbers.
        saveByExternalId("Customer", "CustomerId", true, customer.getString("CustomerExtId"),
                customerRow(customer, updateCardNumbers));
        changed();
    }

    /** Changes a customer the station has; adds none. */
    @Override
    public void synchronizeCustomer(DataRecord customer) throws ExportException {
        // A customer the station does not have is skipped. A known one is passed to save keyed by
        // its ExternalId column, always with its card number.
        if (idOf("Customer", "CustomerId", customer.getString("CustomerExtId")) != null) {
            save("Customer", "ExternalId", customer.getString("CustomerExtId"), customerRow(customer, true), null);
            changed();
        }
    }

    @Override
    public void deleteCustomer(String externalId) throws ExportException {
        // Matched on the ExternalId column; the change is counted even when no row matched.
        execute("DELETE FROM Customer WHERE ExternalId = :E", "E", externalId);
        changed();
    }

    /** Deletes the customers of the head office not in the list; the station's own stay. */
    @Override
    public void deleteCustomersExcept(ArrayList<String> externalIds) throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        String in = in(externalIds.iterator(), args);
        // ExternalId IS NOT NULL spares the customers the station added itself, which getCustomers
        // treats as added because their ExternalId is null.
        execute("DELETE FROM Customer WHERE ExternalId IS NOT NULL AND ExternalId NOT IN (" + in + ")", args.toArray());
        changed();
    }

    @Override
    public boolean hasLoyaltyAccounts() throws ExportException {
        // True once any LoyaltyAccount record is kept.
        return countStored("LoyaltyAccount") > 0;
    }

    /** Whether loyalty rules are kept: any (distant), or only those still valid. */
    @Override
    public boolean hasLoyaltyProgram(boolean distant) throws ExportException {
        // NOT_ENDED names kr.ExternalId, so it fits only a query joined through externalKey on
        // alias r. Its COALESCE turns a missing external id into '', because NULL NOT IN a
        // non-empty list is not true and such a rule would otherwise drop out.
        return single("SELECT r.RuleId FROM LoyaltyRule r" + externalKey("LoyaltyRule", "r", "RuleId")
                + (distant ? "" : " WHERE" + NOT_ENDED)) != null;
    }

    /** Accounts (AccountExtId); the card of an account marked Deactivate is to be deactivated. */
    @Override
    public void importLoyaltyAccounts(ArrayList<DataRecord> accounts, boolean firstExchange, boolean accountsExist,
            boolean currentProgram, boolean distantPrograms, Set<String> cardsToDeactivate) throws ExportException {
        for (DataRecord account : accounts) {
            // Every account is kept, keyed by AccountExtId, whether or not its card is to be
            // deactivated.
            store("LoyaltyAccount", account.getString("AccountExtId"), account);
            // A card is collected only when Deactivate is true and CardNumber is present; the set
            // keeps each number once.
            if (account.has("Deactivate") && account.getBoolean("Deactivate") && account.has("CardNumber")) {
                cardsToDeactivate.add(account.getString("CardNumber"));
            }
        }
    }

    /** The cards leave their customers. */
    @Override
    public void deactivateCards(Set<String> cards) throws ExportException {
        for (String card : cards) {
            // Every customer holding the number loses it. Each card counts one change, whether or
            // not it matched.
            execute("UPDATE Customer SET CardNumber = NULL WHERE CardNumber = :C", "C", card);
            changed();
        }
    }

    @Override
    public void importConsentStatuses(DataRecord page) throws ExportException {
        RecordArray statuses = page.getArray("StanZgodImport");
        for (int i = 0; i < statuses.size(); i++) {
            DataRecord status = (DataRecord) statuses.get(i);
            // The key has two parts: KontrId 12 and ZgId 3 give "12/3".
            store("ConsentStatus", status.getString("KontrId") + "/" + status.getString("ZgId"), status);
        }
    }

    /** The comments of a kind of document (DocType, Texts separated by ';', CommentObligatory). */
    @Override
    public void importDocDescription(DataRecord description) throws ExportException {
        // One settings row per DocType, saved with it as the key; CommentObligatory is 0 when
        // absent.
        save("DocumentSettings", "DocType", description.getString("DocType"), record("Texts",
                text(description, "Texts"), "CommentObligatory", flag(description, "CommentObligatory", false)), null);
        changed();
    }

    @Override
    public void importProfile(DataRecord profile) throws ExportException {
        // Profiles are keyed by Name, and their roles are kept as text.
        save("OperatorProfile", "Name", profile.getString("Name"), record("Roles", text(profile, "Roles")), null);
        changed();
    }

    @Override
    public void importOperator(DataRecord operator) throws ExportException {
        // Operators are keyed by OperatorExtId, and the password hash is stored as sent.
        saveByExternalId("Operator", "OperatorId", true, operator.getString("OperatorExtId"),
                record("Login", text(operator, "Login"), "FirstName", text(operator, "FirstName"), "FamilyName",
                        text(operator, "FamilyName"), "PasswordHash", text(operator, "PasswordHash"), "Roles",
                        text(operator, "Roles")));
        changed();
    }

    @Override
    public void deleteOperator(String externalId) throws ExportException {
        // Deleted outright by ExternalId; the change is counted even when nothing matched.
        execute("DELETE FROM Operator WHERE ExternalId = :E", "E", externalId);
        changed();
    }

    @Override
    public void importPaymentForm(DataRecord form) throws ExportException {
        // IsChangeAllowed defaults to 0 and IsActive to 1.
        saveByExternalId("PaymentForm", "PaymentFormId", true, form.getString("PaymentFormExtId"),
                record("Name", text(form, "Name"), "Type", form.getInteger("Type"), "isChangeAllowed",
                        flag(form, "IsChangeAllowed", false), "isActive", flag(form, "IsActive", true)));
        changed();
    }

    @Override
    public void deletePaymentForm(String externalId) throws ExportException {
        // A payment form is only deactivated, so its row and ExternalId stay.
        execute("UPDATE PaymentForm SET isActive = 0 WHERE ExternalId = :E", "E", externalId);
        changed();
    }

    /** The assortments are saved in one transaction, committed by endProductGroupsImport. */
    @Override
    public void beginProductGroupsImport() throws ExportException {
        try {
            // The order is: this call, then any importProductGroup and deleteProductGroup calls,
            // then endProductGroupsImport, whose commit ends the transaction. Session failures at
            // either end become ExportException.
            session.beginTransaction();
        } catch (DbConnectionException | DbStateException e) {
            throw new ExportException(e.getMessage(), e);
        }
    }

    @Override
    public void importProductGroup(DataRecord group) throws ExportException {
        // A group carries only its Name, written to Nazwa.
        saveByExternalId("Asort", "AsId", false, group.getString("ProductGroupExtId"),
                record("Nazwa", text(group, "Name")));
        changed();
    }

    @Override
    public void deleteProductGroup(String externalId) throws ExportException {
        // Deleted outright; an unknown external id gives AsId = NULL, and nothing is deleted.
        execute("DELETE FROM Asort WHERE AsId = :A", "A", idOf("Asort", "AsId", externalId));
        changed();
    }

    @Override
    public void endProductGroupsImport() throws ExportException {
        try {
            session.commit();
        } catch (java.sql.SQLException | DbStateException e) {
            throw new ExportException(e.getMessage(), e);
        }
    }

    @Override
    public void importLotProfiles(ArrayList<DataRecord> profiles) throws ExportException {
        for (DataRecord profile : profiles) {
            // Each profile is kept whole, keyed by LotProfileExtId.
            store("LotProfile", profile.getString("LotProfileExtId"), profile);
        }
    }

    /** Rules (of ExternalKey kr) not marked ended. */
    private static final String NOT_ENDED = " COALESCE(kr.ExternalId, '') NOT IN (SELECT ExtId FROM ExchangeRecord"
            + " WHERE Kind = 'RuleEnded')";

    /**
     * A loyalty rule (RuleExtId, Name, Type, Reason, IsActive, ValidTo) of the system; its local
     * id. A rule not active or valid only until before now is marked ended.
     */
    private int saveRule(String system, DataRecord rule) throws ExportException {
        String externalId = rule.getString("RuleExtId");
        // The rule row is saved first, so id is its local id for the ended mark below.
        Integer id = saveByExternalId("LoyaltyRule", "RuleId", true, externalId,
                record("System", system, "Name", rule.getString("Name"), "RuleType", rule.getInteger("Type")));
        // Any earlier ended mark is removed first, so a rule sent again as active and valid stops
        // counting as ended.
        unstore("RuleEnded", externalId);
        // && binds tighter than ||, so the rule ends when it is inactive, or when it has a ValidTo
        // before now. A missing IsActive counts as active. A rule that is active but whose ValidTo
        // was an hour ago is marked; one with no ValidTo is not.
        if (flag(rule, "IsActive", true) == 0 || rule.has("ValidTo") && rule.getDate("ValidTo").before(new Date())) {
            store("RuleEnded", externalId, record("RuleId", id));
        }
        changed();
        return id;
    }

    @Override
    public void importDiscountRule(DataRecord rule) throws ExportException {
        saveRule("PcLoyalty", rule);
    }

    /** A rule of the web loyalty system; Reason 5 is a message for the cashier. */
    @Override
    public DiscountRuleResult importWebDiscountRule(DataRecord rule) throws ExportException {
        int id = saveRule("Web", rule);
        // Reason defaults to 0, and the active flag follows IsActive, which defaults to true. A
        // rule with Parts comes back as InCompleted_WriteExternalId; any other as Completed.
        return new DiscountRuleResult(id, true, rule.has("Reason") ? rule.getInt("Reason") : 0,
                flag(rule, "IsActive", true) == 1, rule.has("Parts") ? DiscountRuleState.InCompleted_WriteExternalId
                        : DiscountRuleState.Completed, rule.getString("RuleExtId"));
    }

    @Override
    public int deleteRulesExcept(ArrayList<String> externalIds) throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        String in = in(externalIds.iterator(), args);
        // Deletes only rules that have an ExternalKey row whose external id is absent from the
        // list; the count returned is this statement's.
        int deleted = execute("DELETE FROM LoyaltyRule WHERE RuleId IN (SELECT LocalId FROM ExternalKey WHERE TableName ="
                + " 'LoyaltyRule' AND ExternalId NOT IN (" + in + "))", args.toArray());
        // Then removes every ExternalKey row of LoyaltyRule whose rule is gone, including keys
        // orphaned before this call.
        execute("DELETE FROM ExternalKey WHERE TableName = 'LoyaltyRule' AND LocalId NOT IN (SELECT RuleId FROM LoyaltyRule)");
        return deleted;
    }

    /** Deletes the rules that ended. */
    @Override
    public void cleanupRules() throws ExportException {
        // Ended rules are found through their RuleEnded marks, so the rules must be deleted before
        // the marks.
        execute("DELETE FROM LoyaltyRule WHERE RuleId IN (SELECT LocalId FROM ExternalKey WHERE TableName = 'LoyaltyRule'"
                + " AND ExternalId IN (SELECT ExtId FROM ExchangeRecord WHERE Kind = 'RuleEnded'))");
        execute("DELETE FROM ExchangeRecord WHERE Kind = 'RuleEnded'");
    }

    @Override
    public void importPointRule(DataRecord rule) throws ExportException {
        saveRule("Points", rule);
    }

    @Override
    public void deletePointRule(String externalId) throws ExportException {
        // Deleted outright; an unknown external id gives RuleId = NULL, and nothing is deleted,
        // though a change is counted.
        execute("DELETE FROM LoyaltyRule WHERE RuleId = :R", "R", idOf("LoyaltyRule", "RuleId", externalId));
        changed();
    }

    /** Each field of the record into the settings section (Konfig Sklep or Firma). */
    private void konfig(String section, DataRecord data) throws ExportException {
        // Every field becomes one key of the section, its value taken as text by getString; each
        // counts one change.
        MutableDataRecord fields = (MutableDataRecord) data;
        for (String name : fields.getNames()) {
            konfig(section, name, fields.getString(name));
        }
    }

    @Override
    public void importShopData(DataRecord shop) throws ExportException {
        // Shop fields go to section Sklep and company fields to Firma.
        konfig("Sklep", shop);
    }

    @Override
    public void importCompanyData(DataRecord company) throws ExportException {
        konfig("Firma", company);
    }

    @Override
    public void importDocNumberFormat(DataRecord format) throws ExportException {
        // One numbering pattern per DocType, saved with it as the key.
        save("DocNumbering", "DocType", format.getString("DocType"), record("Pattern", format.getString("Pattern")),
                null);
        changed();
    }

    /** VAT rates (VatRateExtId, Name, Rate, FiscalSymbol, IsTaxFree). */
    @Override
    public void importVatRates(RecordArray rates, DataRecord options) throws ExportException {
        for (int i = 0; i < rates.size(); i++) {
            DataRecord rate = (DataRecord) rates.get(i);
            // Each rate is saved by VatRateExtId, and IsTaxFree defaults to 0. saveProduct looks
            // rates up by this id, so rates come before products.
            saveByExternalId("VatRate", "VatRateId", false, rate.getString("VatRateExtId"),
                    record("Name", rate.getString("Name"), "Rate", rate.getDecimal("Rate"), "FiscalSymbol",
                            text(rate, "FiscalSymbol"), "IsTaxFree", flag(rate, "IsTaxFree", false)));
            changed();
        }
    }

    @Override
    public void importUnitName(DataRecord unit) throws ExportException {
        // Units are keyed by UnitExtId and hold only their name.
        saveByExternalId("Jm", "JmId", false, unit.getString("UnitExtId"), record("Nazwa", unit.getString("Name")));
        changed();
    }

    /** Articles (Items of ArticleExtId, Deleted); how many were added, changed and deleted. */
    @Override
    public ArticleResult importArticles(DataRecord articles) throws ExportException {
        int added = 0;
        int updated = 0;
        int deleted = 0;
        RecordArray items = articles.getArray("Items");
        for (int i = 0; i < items.size(); i++) {
            DataRecord article = (DataRecord) items.get(i);
            String id = article.getString("ArticleExtId");
            if (article.has("Deleted") && article.getBoolean("Deleted")) {
                // deleted adds up what unstore returns for each id.
                deleted += unstore("Article", id);
            } else {
                // Whether the article is known is read before store, since afterwards every
                // article would look known. A new A, a known B and a deleted C give 1 added, 1
                // updated, and deleted as unstore returned for C.
                boolean known = single("SELECT ExtId FROM ExchangeRecord WHERE Kind = 'Article' AND ExtId = :E", "E",
                        id) != null;
                store("Article", id, article);
                added += known ? 0 : 1;
                updated += known ? 1 : 0;
            }
        }
        return new ArticleResult(added, updated, deleted);
    }

    @Override
    public void deleteAllProducts() throws ExportException {
        // Codes are deleted before products, the same order deleteProduct uses; one change is
        // counted for the whole clear.
        execute("DELETE FROM KodDod");
        execute("DELETE FROM Towar");
        changed();
    }

    /**
     * A product (ProductExtId, Name, Code, RetailPrice, MinPrice, VatRateExtId, UnitExtId,
     * GroupExtId, IsDeleted, Barcodes of Code) into Towar, its codes into KodDod. A gastronomy set
     * (GastroSetItems of ProductExtId) whose parts are not here yet, and a package (PackageExtId)
     * not here yet, are reported as pending.
     */
    @Override
    public ProductSaveResult saveProduct(DataRecord product, boolean local, boolean firstExchange)
            throws ExportException, ProductSaveException {
        String externalId = product.getString("ProductExtId");
        // A missing or empty name refuses the product with ProductSaveException before anything is
        // written.
        if (!product.has("Name") || product.getString("Name").isEmpty()) {
            throw new ProductSaveException("Towar " + externalId + " nie ma nazwy", null);
        }
        // The VAT rate is looked up by its external id; an unknown one refuses the product, also
        // before anything is written.
        Integer vatRate = idOf("VatRate", "VatRateId", text(product, "VatRateExtId"));
        if (vatRate == null) {
            throw new ProductSaveException("Towar " + product.getString("Name") + ": nieznana stawka VAT "
                    + text(product, "VatRateExtId"), null);
        }
        // Whether the product is new is read before saving, for the same reason as with stations.
        boolean isNew = idOf("Towar", "TowId", externalId) == null;
        // Aktywny is 0 only when IsDeleted is true. A product with GastroSetItems gets TypTowaru
        // 9, any other 0, and Zmiana takes the time of saving. Unknown unit or group ids come from
        // idOf as null.
        Integer id = saveByExternalId("Towar", "TowId", true, externalId, record("Nazwa", product.getString("Name"),
                "Kod", text(product, "Code"), "CenaDet", product.getDecimal("RetailPrice"), "CenaMin",
                product.has("MinPrice") ? product.getDecimal("MinPrice") : null, "Stawka", vatRate, "JMId",
                idOf("Jm", "JmId", text(product, "UnitExtId")), "AsId", idOf("Asort", "AsId",
                        text(product, "GroupExtId")), "Aktywny", product.has("IsDeleted") && product.getBoolean("IsDeleted")
                        ? 0 : 1, "TypTowaru", product.has("GastroSetItems") ? 9 : 0, "Zmiana", new Date()));
        // When Barcodes is present, all the product's codes are replaced; when it is absent, its
        // codes stay as they are.
        if (product.has("Barcodes")) {
            execute("DELETE FROM KodDod WHERE TowId = :T", "T", id);
            RecordArray barcodes = product.getArray("Barcodes");
            for (int i = 0; i < barcodes.size(); i++) {
                addBarcode(id, ((DataRecord) barcodes.get(i)).getString("Code"));
            }
        }
        changed();
        boolean setPending = false;
        // Each part is turned into text and looked up as a product external id, and any missing
        // part marks the set pending: parts P1 and P2, with only P1 saved, give setPending true.
        if (product.has("GastroSetItems")) {
            RecordArray parts = product.getArray("GastroSetItems");
            for (int i = 0; i < parts.size(); i++) {
                setPending |= idOf("Towar", "TowId", String.valueOf(parts.get(i))) == null;
            }
        }
        // A package is pending when it is named but not yet saved as a product.
        boolean packagePending = product.has("PackageExtId")
                && idOf("Towar", "TowId", product.getString("PackageExtId")) == null;
        return new ProductSaveResult(isNew, setPending, packagePending);
    }

    private void addBarcode(Integer productId, String code) throws ExportException {
        execute("INSERT INTO KodDod (TowId, Kod) VALUES (:T, :K)", "T", productId, "K", code);
    }

    private Integer productId(String externalId) throws ExportException {
        // Unlike deleteProduct, an unknown product here fails the call with ExportException.
        Integer id = idOf("Towar", "TowId", externalId);
        if (id == null) {
            throw new ExportException("Brak towaru " + externalId);
        }
        return id;
    }

    @Override
    public void deleteProduct(String externalId) throws ExportException {
        // An unknown product is ignored and no change is counted. A known one loses its codes
        // first, then its row.
        Integer id = idOf("Towar", "TowId", externalId);
        if (id != null) {
            execute("DELETE FROM KodDod WHERE TowId = :T", "T", id);
            execute("DELETE FROM Towar WHERE TowId = :T", "T", id);
            changed();
        }
    }

    /** A code (ProductExtId, Code) more for the product. */
    @Override
    public void addProductBarcode(DataRecord barcode) throws ExportException {
        // The product must be known; the code is inserted as given.
        addBarcode(productId(barcode.getString("ProductExtId")), barcode.getString("Code"));
        changed();
    }

    @Override
    public void deleteProductBarcode(DataRecord barcode) throws ExportException {
        // Removes just that code of that product; an unknown product fails the call.
        execute("DELETE FROM KodDod WHERE TowId = :T AND Kod = :K", "T", productId(barcode.getString("ProductExtId")),
                "K", barcode.getString("Code"));
        changed();
    }

    /** The product is sold with its package (Powiazanie). */
    @Override
    public void linkProductPackage(String productExternalId, String packageExternalId) throws ExportException {
        Integer product = productId(productExternalId);
        // Any earlier package link of the product is removed before the new one is inserted with
        // Tandem and IleWOpak 1, so a product keeps one link. Both products must be known.
        execute("DELETE FROM Powiazanie WHERE TowId = :T", "T", product);
        execute("INSERT INTO Powiazanie (TowId, OpakId, Tandem, IleWOpak) VALUES (:T, :O, 1, 1)", "T", product, "O",
                productId(packageExternalId));
        changed();
    }

    /** A formula pattern (IngredientExtId, Items); one without items is refused. */
    @Override
    public void importIngredient(DataRecord ingredient, HashSet<String> imported)
            throws ExportException, IngredientException {
        String id = ingredient.getString("IngredientExtId");
        // A missing or empty Items list refuses the pattern with IngredientException before it is
        // stored.
        if (!ingredient.has("Items") || ingredient.getArray("Items").size() == 0) {
            throw new IngredientException("Wzorzec receptury " + id + " nie ma składników");
        }
        store("Ingredient", id, ingredient);
        // Only stored ids are added; deleteIngredientsExcept later keeps just the ids in this set.
        imported.add(id);
    }

    @Override
    public int deleteIngredientsExcept(HashSet<String> externalIds) throws ExportException {
        return unstoreExcept("Ingredient", externalIds);
    }

    @Override
    public void importTransferTemplates(ArrayList<DataRecord> templates) throws ExportException {
        for (DataRecord template : templates) {
            store("TransferTemplate", template.getString("TemplateExtId"), template);
        }
    }

    @Override
    public int clearTransferTemplates() throws ExportException {
        // Returns the number execute reports for the removed template records.
        return execute("DELETE FROM ExchangeRecord WHERE Kind = 'TransferTemplate'");
    }

    /** The sets (SetExtId) of a page; the id of the last is the index of the next page. */
    @Override
    public String importProductSets(RecordArray sets) throws ExportException {
        // Returns the id of the last set stored; an empty page returns the empty string last
        // starts with.
        String last = "";
        for (int i = 0; i < sets.size(); i++) {
            DataRecord set = (DataRecord) sets.get(i);
            last = set.getString("SetExtId");
            store("ProductSet", last, set);
        }
        return last;
    }

    @Override
    public void finishProductSetsImport() throws ExportException {
        // Logs how many sets are kept in all, not only those of this session.
        logger.log(Level.INFO, "[Komplety] na stanowisku: " + countStored("ProductSet"));
    }

    @Override
    public void importPricePlan(DataRecord plan) throws ExportException {
        store("PricePlan", plan.getString("PlanExtId"), plan);
    }

    @Override
    public void deletePricePlan(String externalId) throws ExportException {
        unstore("PricePlan", externalId);
    }

    // --- the station's data for the head office ---

    @Override
    public boolean isCacheLoaded() {
        return barcodeFormats != null;
    }

    @Override
    public void loadCache() throws ExportException {
        // Caches only the formats not marked deleted.
        barcodeFormats = list("SELECT * FROM BarcodeFormat WHERE IsDeleted = 0");
    }

    @Override
    public DeviceIterator getBarcodeFormats() throws ExportException {
        // Reads the table each time rather than the cache, including deleted formats; each row
        // carries its external id as BarcodeFormatExtId.
        return cursor(list("SELECT b.*, kb.ExternalId AS BarcodeFormatExtId FROM BarcodeFormat b"
                + externalKey("BarcodeFormat", "b", "BarcodeFormatId")));
    }

    /** The documents (type, receiptid) of the station sourceRecord changed in the period. */
    @Override
    public DeviceIterator findRecords(ChangeSet from, ChangeSet until, int[] types, DocumentId sourceRecord)
            throws ExportException {
        // The until bound enters the SQL only when given, though its pair is always passed; rows
        // are ordered by ReceiptId.
        return documents(list("SELECT PosId, ReceiptId, Type FROM Receipt WHERE PosId = :P AND LastUpdate >= :F"
                + (until != null ? " AND LastUpdate <= :U" : "") + " ORDER BY ReceiptId", "P", sourceRecord, "F", from,
                "U", until));
    }

    /** Rows of Receipt as the documents to send: type, receiptid (PosId and ReceiptId). */
    private DeviceIterator documents(List<DataRecord> rows) {
        ArrayList<DataRecord> documents = new ArrayList<>();
        for (DataRecord row : rows) {
            // Each row becomes a type and a receiptid. ids.fromParts builds the receiptid from
            // PosId and ReceiptId, and split takes it apart again in the loads below.
            documents.add(record("type", row.getInteger("Type"), "receiptid",
                    ids.fromParts(row.getInt("PosId"), row.getInt("ReceiptId"))));
        }
        return cursor(documents);
    }

    @Override
    public DeviceIterator getCustomers(boolean added, boolean updated, boolean withAccounts) throws ExportException {
        // added selects rows without an ExternalId and updated those with one; both together give
        // all customers, neither gives none.
        return cursor(list("SELECT CustomerId FROM Customer WHERE (:A = 1 AND ExternalId IS NULL)"
                + " OR (:U = 1 AND ExternalId IS NOT NULL) ORDER BY CustomerId", "A", added ? 1 : 0, "U", updated ? 1 : 0));
    }

    /** The customer with its CustomerExtId ("" when the head office has it not). */
    @Override
    public DataRecord getCustomer(DocumentId customerId, boolean withAccounts) throws ExportException {
        DataRecord row = single("SELECT * FROM Customer WHERE CustomerId = :C", "C", customerId);
        MutableDataRecord customer = ColumnMapFactory.toMutable(row);
        // A null ExternalId is sent as empty text.
        customer.put("CustomerExtId", row.getString("ExternalId") != null ? row.getString("ExternalId") : "");
        return customer;
    }

    @Override
    public void updateCustomerExtId(DataRecord customer) throws ExportException {
        // Writes the head office's id back onto the customer row, found by CustomerId.
        execute("UPDATE Customer SET ExternalId = :E WHERE CustomerId = :C", "E", customer.getString("CustomerExtId"),
                "C", customer.getId("CustomerId"));
    }

    @Override
    public void updateAccountExtId(DocumentId accountId, String externalId) throws ExportException {
        // Account, card and consent-status ids are kept as records keyed by the local id's text.
        store("AccountExtId", accountId.toString(), record("ExternalId", externalId));
    }

    @Override
    public void updateCustomerCardExtId(DocumentId cardId, String externalId) throws ExportException {
        store("CardExtId", cardId.toString(), record("ExternalId", externalId));
    }

    @Override
    public void updateConsentStatusExtId(DocumentId consentId, DocumentId customerId, String externalId)
            throws ExportException {
        // The key puts the customer first and the consent second: customer 5 and consent 2 give
        // "5/2".
        store("ConsentStatusExtId", customerId + "/" + consentId, record("ExternalId", externalId));
    }

    @Override
    public DeviceIterator getProducts() throws ExportException {
        return cursor(list("SELECT TowId AS ProductId FROM Towar ORDER BY TowId"));
    }

    @Override
    public DeviceIterator getNewProducts() throws ExportException {
        // Lists the products whose kt.ExternalId is null, that is, those with no external key yet.
        return cursor(list("SELECT t.TowId AS ProductId FROM Towar t" + externalKey("Towar", "t", "TowId")
                + " WHERE kt.ExternalId IS NULL ORDER BY t.TowId"));
    }

    @Override
    public DataRecord getProduct(DocumentId productId) throws ExportException {
        // Maps the Polish columns of Towar to the exchange's names, with kt.ExternalId as
        // ProductExtId.
        return single("SELECT t.TowId AS ProductId, kt.ExternalId AS ProductExtId, t.Nazwa AS Name, t.Kod AS Code,"
                + " t.CenaDet AS RetailPrice, t.Stawka AS VatRateId, t.JMId AS UnitId, t.AsId AS GroupId, t.Aktywny AS"
                + " IsActive FROM Towar t" + externalKey("Towar", "t", "TowId") + " WHERE t.TowId = :T", "T", productId);
    }

    /** The ProductExtId the head office gave the product (ProductId). */
    @Override
    public void updateProductExtId(DataRecord product) throws ExportException {
        // ids.toInt turns ProductId back into the Towar key.
        setExternalId("Towar", ids.toInt(product.getId("ProductId")), product.getString("ProductExtId"));
    }

    @Override
    public DeviceIterator getOperators(boolean newOnly) throws ExportException {
        // newOnly keeps only the operators without an ExternalId; otherwise all are returned.
        return cursor(list("SELECT OperatorId FROM Operator WHERE :N = 0 OR ExternalId IS NULL ORDER BY OperatorId",
                "N", newOnly ? 1 : 0));
    }

    @Override
    public DeviceIterator getNewOperators() throws ExportException {
        return getOperators(true);
    }

    @Override
    public DataRecord getOperator(DocumentId operatorId) throws ExportException {
        // PasswordHash is not selected, so it never goes out with an operator.
        return single("SELECT OperatorId, ExternalId AS OperatorExtId, Login, FirstName, FamilyName, Roles"
                + " FROM Operator WHERE OperatorId = :O", "O", operatorId);
    }

    @Override
    public void updateOperatorExtId(DataRecord operator) throws ExportException {
        execute("UPDATE Operator SET ExternalId = :E WHERE OperatorId = :O", "E", operator.getString("OperatorExtId"),
                "O", operator.getId("OperatorId"));
    }

    /** The number and value of the documents of each type of the day (today when day is null, else yyyy-MM-dd). */
    @Override
    public DeviceIterator getDayData(String day) throws ExportException {
        // start is the beginning of the day, and end a copy of it moved one day on. The query
        // spans [start, end), so the next midnight is left out, and so are pending documents.
        ChangeSet start = (day == null ? ChangeSetFactory.now() : ChangeSetFactory.parse(day)).startOfDay();
        ChangeSet end = start.copy();
        end.addDays(1);
        return cursor(list("SELECT Type, COUNT(*) AS Documents, SUM(TotalBrutto) AS Total FROM Receipt"
                + " WHERE OperationDate >= :S AND OperationDate < :E AND IsPending = 0 GROUP BY Type ORDER BY Type",
                "S", start, "E", end));
    }

    @Override
    public DeviceIterator getUnitNames() throws ExportException {
        // Each unit comes with its external id; setUnitNameExternalId writes one back.
        return cursor(list("SELECT j.JmId AS UnitNameId, j.Nazwa AS Name, kj.ExternalId FROM Jm j"
                + externalKey("Jm", "j", "JmId") + " ORDER BY j.JmId"));
    }

    @Override
    public void setUnitNameExternalId(Integer id, String externalId) throws ExportException {
        setExternalId("Jm", id, externalId);
    }

    @Override
    public DeviceIterator getVatRates() throws ExportException {
        return cursor(list("SELECT * FROM VatRate ORDER BY VatRateId"));
    }

    @Override
    public void setVatRateExternalId(Integer id, String externalId) throws ExportException {
        setExternalId("VatRate", id, externalId);
    }

    @Override
    public DeviceIterator getProductGroups() throws ExportException {
        return cursor(list("SELECT a.AsId AS GroupId, a.Nazwa AS Name, ka.ExternalId FROM Asort a"
                + externalKey("Asort", "a", "AsId") + " ORDER BY a.AsId"));
    }

    @Override
    public void setProductGroupExternalId(Integer id, String externalId) throws ExportException {
        setExternalId("Asort", id, externalId);
    }

    /** The assortments are not nested at the station: every one hangs under the root (no parent). */
    @Override
    public DeviceIterator getProductGroupTree() throws ExportException {
        // Every group is listed under a null parent.
        return cursor(list("SELECT NULL AS GroupExtId, ka.ExternalId AS ChildGroupExtId FROM Asort a"
                + externalKey("Asort", "a", "AsId") + " ORDER BY a.AsId"));
    }

    @Override
    public DeviceIterator getCurrencies() throws ExportException {
        return cursor(list("SELECT * FROM Currency ORDER BY CurrencyId"));
    }

    @Override
    public void setCurrencyExternalId(Integer id, String externalId) throws ExportException {
        // Currencies and payment forms carry ExternalId as a column of their own.
        // importCurrencyRate and deletePaymentForm match on it directly, so these setters write it
        // there rather than through setExternalId.
        execute("UPDATE Currency SET ExternalId = :E WHERE CurrencyId = :I", "E", externalId, "I", id);
    }

    @Override
    public DeviceIterator getPaymentForms() throws ExportException {
        return cursor(list("SELECT * FROM PaymentForm ORDER BY PaymentFormId"));
    }

    @Override
    public void setPaymentFormExternalId(Integer id, String externalId) throws ExportException {
        execute("UPDATE PaymentForm SET ExternalId = :E WHERE PaymentFormId = :I", "E", externalId, "I", id);
    }

    @Override
    public void setBarcodeFormatExternalId(Integer id, String externalId) throws ExportException {
        setExternalId("BarcodeFormat", id, externalId);
    }

    @Override
    public RecordArray getDiscountLevels() throws ExportException {
        // Discount levels and card formats go out as one RecordArray from ColumnMapFactory.create,
        // not as a cursor.
        return ColumnMapFactory.create(list("SELECT * FROM DiscountLevel ORDER BY DiscountLevelId"));
    }

    @Override
    public RecordArray getCardFormats() throws ExportException {
        return ColumnMapFactory.create(list("SELECT * FROM CardFormat ORDER BY CardFormatId"));
    }

    @Override
    public void setCardFormatExternalId(Integer id, String externalId) throws ExportException {
        setExternalId("CardFormat", id, externalId);
    }

    // --- documents for the head office ---

    /** Of the station (all when null), of the types (all when null), not exported yet when eligible. */
    private static String filter(Integer posNumber, ArrayList<Integer> types, boolean eligible, ArrayList<Object> args) {
        // Pending documents are always left out. Each condition appends its name and value to
        // args: posNumber 3, eligible true and no types give " AND r.IsPending = 0 AND r.PosId =
        // :P AND r.ExternalId IS NULL", with args P, 3.
        StringBuilder sql = new StringBuilder(" AND r.IsPending = 0");
        if (posNumber != null) {
            sql.append(" AND r.PosId = :P");
            args.add("P");
            args.add(posNumber);
        }
        if (types != null) {
            // The type list goes through in with the same args list that collects the other named
            // values.
            sql.append(" AND r.Type IN (").append(in(types.iterator(), args)).append(")");
        }
        if (eligible) {
            // eligible keeps only the documents the head office has not yet given an id.
            sql.append(" AND r.ExternalId IS NULL");
        }
        return sql.toString();
    }

    /**
     * Both bounds are inclusive and optional. The fixed names From and Until allow one such range
     * per query, so a second range takes other names, as in getDocumentsBySysNo.
     */
    private static String range(String column, Object from, Object until, ArrayList<Object> args) {
        StringBuilder sql = new StringBuilder();
        if (from != null) {
            sql.append(" AND ").append(column).append(" >= :From");
            args.add("From");
            args.add(from);
        }
        if (until != null) {
            sql.append(" AND ").append(column).append(" <= :Until");
            args.add("Until");
            args.add(until);
        }
        return sql.toString();
    }

    /**
     * WHERE 1 = 1 lets every fragment start with AND. The LEFT JOIN keeps documents that have no
     * customer, unless the customer fragment is added.
     */
    private static final String DOCUMENTS = "SELECT r.PosId, r.ReceiptId, r.Type FROM Receipt r"
            + " LEFT JOIN Customer c ON r.CustomerId = c.CustomerId WHERE 1 = 1";

    private static String customer(String card, String externalId, ArrayList<Object> args) {
        args.add("Card");
        args.add(card);
        args.add("CustomerExtId");
        args.add(externalId);
        // Either match is enough. A null card or id compares as unknown in SQL and leaves the
        // other condition to decide.
        return " AND (c.CardNumber = :Card OR c.ExternalId = :CustomerExtId)";
    }

    @Override
    public DeviceIterator getDocumentsByTime(Integer posNumber, ArrayList<Integer> types, ChangeSet from,
            ChangeSet until, boolean eligible) throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        String sql = DOCUMENTS + filter(posNumber, types, eligible, args) + range("r.LastUpdate", from, until, args);
        // Ties in LastUpdate are ordered by ReceiptId, so the order stays stable.
        return documents(list(sql + " ORDER BY r.LastUpdate, r.ReceiptId", args.toArray()));
    }

    @Override
    public DeviceIterator getDocumentsByCustomer(String card, String customerExternalId, Integer posNumber,
            ArrayList<Integer> types, ChangeSet from, ChangeSet until, boolean eligible) throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        String sql = DOCUMENTS + filter(posNumber, types, eligible, args) + range("r.LastUpdate", from, until, args)
                + customer(card, customerExternalId, args);
        return documents(list(sql + " ORDER BY r.LastUpdate, r.ReceiptId", args.toArray()));
    }

    @Override
    public DeviceIterator getDocumentsBySysNo(Integer posNumber, ArrayList<Integer> types, Integer from, Integer until,
            ChangeSet changedFrom, ChangeSet changedUntil) throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        // Never limited to eligible documents. ReceiptId takes the names From and Until, so the
        // change times use ChangedFrom and ChangedUntil.
        String sql = DOCUMENTS + filter(posNumber, types, false, args) + range("r.ReceiptId", from, until, args);
        if (changedFrom != null) {
            sql += " AND r.LastUpdate >= :ChangedFrom";
            args.add("ChangedFrom");
            args.add(changedFrom);
        }
        if (changedUntil != null) {
            sql += " AND r.LastUpdate <= :ChangedUntil";
            args.add("ChangedUntil");
            args.add(changedUntil);
        }
        return documents(list(sql + " ORDER BY r.ReceiptId", args.toArray()));
    }

    @Override
    public DeviceIterator getCustomerDocumentsBySysNo(String card, String customerExternalId, Integer posNumber,
            ArrayList<Integer> types, Integer from, Integer until) throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        String sql = DOCUMENTS + filter(posNumber, types, false, args) + range("r.ReceiptId", from, until, args)
                + customer(card, customerExternalId, args);
        // Documents of the customer within a range of receipt numbers, ordered by ReceiptId.
        return documents(list(sql + " ORDER BY r.ReceiptId", args.toArray()));
    }

    /** The document with its lines, as it is exported (ReceiptDao.readDocument). */
    private DataRecord document(DocumentId id) throws ExportException {
        try {
            // Read failures become ExportException, with the document's id in front of the
            // message.
            return ReceiptDao.readDocument(id, session, ids, true, false, null);
        } catch (DocumentReadException | RecordException | DbException e) {
            throw new ExportException("Dokument " + id + ": " + e.getMessage(), e);
        }
    }

    @Override
    public DataRecord loadReceipt(DocumentId id, DataRecord options, boolean withFormulas) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord loadCashDocument(DocumentId id) throws ExportException {
        return document(id);
    }

    /** The document of a shift's opening or close, with the ShiftId of its shift. */
    @Override
    public DataRecord loadShift(DocumentId id) throws ExportException {
        int[] key = split(id);
        // The document is copied into a mutable record first, then given the ShiftId of its
        // Receipt row as an id.
        MutableDataRecord shift = ColumnMapFactory.toMutable(document(id));
        shift.put("ShiftId", ids.fromInt(single("SELECT ShiftId FROM Receipt WHERE PosId = :P AND ReceiptId = :R",
                "P", key[0], "R", key[1]).getInt("ShiftId")));
        return shift;
    }

    @Override
    public DataRecord loadRefund(DocumentId id) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord loadInvoice(DocumentId id) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord loadRefundInvoice(DocumentId id) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord loadFormula(DocumentId id, boolean withItems, boolean withIngredients) throws ExportException {
        // Goes through findDocument, so a formula the station does not have gives null.
        return findDocument(id, withItems, true);
    }

    @Override
    public DataRecord loadExternalRelease(DocumentId id) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord loadDomesticRelease(DocumentId id) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord loadVignetteDocument(DocumentId id) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord loadTradeDocument(DocumentId id) throws ExportException {
        return document(id);
    }

    /** A part of an order (ExchangeWarehouse.PART_SIZE items from part times the size). */
    @Override
    public DataRecord loadOrderPart(DocumentId id, int part, boolean withIndexes) throws ExportException {
        try {
            // Reads part number part, of PART_SIZE lines, through ReceiptDao.readDocumentPart.
            return ReceiptDao.readDocumentPart(id, part, ExchangeWarehouse.PART_SIZE, session, ids, false);
        } catch (DocumentReadException | RecordException | DbException e) {
            throw new ExportException("Dokument " + id + ": " + e.getMessage(), e);
        }
    }

    @Override
    public DataRecord loadStationState(DocumentId id) throws ExportException {
        return document(id);
    }

    @Override
    public DataRecord getDocument(DocumentId id) throws ExportException {
        return document(id);
    }

    /** The document, or null when the station has it not. */
    @Override
    public DataRecord findDocument(DocumentId id, boolean withItems, boolean forExport) throws ExportException {
        int[] key = split(id);
        // Existence is checked first, so document is called only for a receipt row that exists.
        return single("SELECT ReceiptId FROM Receipt WHERE PosId = :P AND ReceiptId = :R", "P", key[0], "R", key[1])
                == null ? null : document(id);
    }

    /** The id the head office gave the document (ExtDokId, or ExternalId) is kept, and the time it went out. */
    @Override
    public void saveExportResult(DocumentId id, DataRecord result) throws ExportException {
        int[] key = split(id);
        // ExtDokId wins over ExternalId, and COALESCE keeps the stored ExternalId when the result
        // brings none.
        String externalId = result.has("ExtDokId") ? result.getString("ExtDokId") : text(result, "ExternalId");
        execute("UPDATE Receipt SET ExternalId = COALESCE(:E, ExternalId) WHERE PosId = :P AND ReceiptId = :R", "E",
                externalId, "P", key[0], "R", key[1]);
        // The document is marked exported even when no id came back.
        markExported(id);
    }

    @Override
    public void saveResult(DocumentId id, DataRecord result) throws ExportException {
        saveExportResult(id, result);
    }

    @Override
    public void saveShiftExportResult(DocumentId shiftId, DataRecord result) throws ExportException {
        setExternalId("CashierShift", ids.toInt(shiftId), result.getString("ExtDokId"));
    }

    @Override
    public void markExported(DocumentId id) throws ExportException {
        int[] key = split(id);
        // Updates first and inserts when no row was updated, so each document has one ExportPart
        // row whose Exported time moves to the latest export.
        if (execute("UPDATE ExportPart SET Exported = :Now WHERE PosId = :P AND ReceiptId = :R", "Now", new Date(), "P",
                key[0], "R", key[1]) == 0) {
            execute("INSERT INTO ExportPart (PosId, ReceiptId, Exported) VALUES (:P, :R, :Now)", "P", key[0], "R",
                    key[1], "Now", new Date());
        }
    }

    /** The closed shifts (type 0, ccid) in the range of their ids and close times. */
    @Override
    public DeviceIterator getCashierClearings(Integer fromSysNo, Integer untilSysNo, ChangeSet from, ChangeSet until)
            throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        // Only closed shifts. ShiftId takes the names From and Until, so the close times use
        // ClosedFrom and ClosedUntil.
        String sql = "SELECT ShiftId FROM CashierShift WHERE CloseTime IS NOT NULL"
                + range("ShiftId", fromSysNo, untilSysNo, args);
        if (from != null) {
            sql += " AND CloseTime >= :ClosedFrom";
            args.add("ClosedFrom");
            args.add(from);
        }
        if (until != null) {
            sql += " AND CloseTime <= :ClosedUntil";
            args.add("ClosedUntil");
            args.add(until);
        }
        ArrayList<DataRecord> clearings = new ArrayList<>();
        for (DataRecord row : list(sql + " ORDER BY ShiftId", args.toArray())) {
            // Each clearing is type 0, with its ShiftId as ccid.
            clearings.add(record("type", 0, "ccid", ids.fromInt(row.getInt("ShiftId"))));
        }
        return cursor(clearings);
    }

    @Override
    public DataRecord loadCashierClearing(DocumentId id) throws ExportException {
        // The LEFT JOIN keeps a shift whose operator row is missing, with a null OperatorExtId.
        return single("SELECT s.*, s.ShiftId AS CCSysId, o.ExternalId AS OperatorExtId FROM CashierShift s"
                + " LEFT JOIN Operator o ON s.OperatorId = o.OperatorId WHERE s.ShiftId = :S", "S", id);
    }

    /** The number and value of the shift's documents. */
    @Override
    public DataRecord loadCashierClearingDetails(DocumentId id) throws ExportException {
        // COALESCE makes a shift with no documents report Takings 0 rather than null.
        return single("SELECT COUNT(*) AS Documents, COALESCE(SUM(TotalBrutto), 0) AS Takings FROM Receipt"
                + " WHERE ShiftId = :S AND IsPending = 0", "S", id);
    }

    @Override
    public void saveCashierClearingResult(DataRecord clearing, DocumentId id, String externalId, DataRecord externalData)
            throws ExportException {
        setExternalId("CashierShift", ids.toInt(id), externalId);
    }

    /** Daily reports (frid: station and the report's time in seconds since 1970). */
    private DeviceIterator dailyReports(List<DataRecord> rows) {
        ArrayList<DataRecord> reports = new ArrayList<>();
        for (DataRecord row : rows) {
            // frid pairs the station with the report time in whole seconds: 12,345,678 ms gives
            // 12,345.
            reports.add(record("frid", ids.fromParts(row.getInt("PosNumber"),
                    (int) (row.getDate("ReportTime").getTime() / 1000))));
        }
        return cursor(reports);
    }

    @Override
    public DeviceIterator getDailyReportsByDate(Integer posNumber, ChangeSet from, ChangeSet until)
            throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        String sql = "SELECT PosNumber, ReportTime FROM DailyReport WHERE 1 = 1" + range("ReportTime", from, until, args);
        if (posNumber != null) {
            sql += " AND PosNumber = :P";
            args.add("P");
            args.add(posNumber);
        }
        return dailyReports(list(sql + " ORDER BY ReportTime", args.toArray()));
    }

    /** The reports numbered from 1 in the order of their time. */
    @Override
    public DeviceIterator getDailyReportsByNumber(Integer posNumber, Integer from, Integer until)
            throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        // The station filter sits inside the subquery, so the numbering counts only that station's
        // reports, and from 3 until 4 picks its third and fourth. The range is applied outside, so
        // it does not shift the numbers.
        String sql = "SELECT * FROM (SELECT PosNumber, ReportTime, ROW_NUMBER() OVER (ORDER BY ReportTime) AS Nr"
                + " FROM DailyReport" + (posNumber != null ? " WHERE PosNumber = :P" : "") + ") n WHERE 1 = 1";
        if (posNumber != null) {
            args.add("P");
            args.add(posNumber);
        }
        return dailyReports(list(sql + range("Nr", from, until, args) + " ORDER BY Nr", args.toArray()));
    }

    private Object[] reportKey(DocumentId id) throws ExportException {
        int[] key = split(id);
        // frid drops the milliseconds, so the lookup spans the whole second, inclusive: second
        // 12,345 matches 12,345,000 through 12,345,999 ms.
        return new Object[] {"P", key[0], "T", new Date(key[1] * 1000L), "T2", new Date(key[1] * 1000L + 999)};
    }

    @Override
    public DataRecord getDailyReport(DocumentId id) throws ExportException {
        return single("SELECT * FROM DailyReport WHERE PosNumber = :P AND ReportTime BETWEEN :T AND :T2",
                reportKey(id));
    }

    @Override
    public void updateDailyReport(DocumentId id, DataRecord update) throws ExportException {
        // The update is kept as a record keyed by the id's text; the DailyReport row itself is
        // left as it is.
        store("DailyReport", id.toString(), update);
    }

    /** The kinds of monitoring events, not sent yet when newOnly. */
    @Override
    public DeviceIterator getLogTypeDefs(boolean newOnly) throws ExportException {
        // LogTypeId is cast to text to compare with ExtId. markMonitoringTypeExported stores the
        // same id, so with newOnly a kind already sent is not listed again.
        return cursor(list("SELECT DISTINCT LogTypeId FROM LogOperation WHERE LogTypeId IS NOT NULL AND (:N = 0 OR"
                + " CAST(LogTypeId AS VARCHAR(20)) NOT IN (SELECT ExtId FROM ExchangeRecord WHERE Kind = 'LogType'))"
                + " ORDER BY LogTypeId", "N", newOnly ? 1 : 0));
    }

    /** The monitoring events (LocId), not sent yet when newOnly. */
    @Override
    public DeviceIterator getLogOperations(boolean newOnly, boolean withValues) throws ExportException {
        // Works the same way for events, with markMonitoringEventExported storing the OperationId.
        return cursor(list("SELECT l.*, l.OperationId AS LocId FROM LogOperation l WHERE :N = 0 OR CAST(l.OperationId AS"
                + " VARCHAR(20)) NOT IN (SELECT ExtId FROM ExchangeRecord WHERE Kind = 'LogOperation')"
                + " ORDER BY l.OperationId", "N", newOnly ? 1 : 0));
    }

    /** The number and text values of the events, which the head office keeps (ExchangeRecord). */
    @Override
    public DeviceIterator[] getLogValueChanges(boolean newOnly) throws ExportException {
        // Index 0 holds the number values and index 1 the text ones. markMonitoringValueExported
        // removes a value by its Kind and ExtId once it is sent.
        return new DeviceIterator[] {cursor(list("SELECT * FROM ExchangeRecord WHERE Kind = 'LogValChangeNum'")),
            cursor(list("SELECT * FROM ExchangeRecord WHERE Kind = 'LogValChangeTxt'"))};
    }

    @Override
    public void markMonitoringTypeExported(DataRecord type) throws ExportException {
        store("LogType", type.getString("LogTypeId"), type);
    }

    @Override
    public void markMonitoringEventExported(DataRecord event) throws ExportException {
        store("LogOperation", event.getString("OperationId"), record("Exported", new Date()));
    }

    @Override
    public void markMonitoringValueExported(DataRecord value) throws ExportException {
        unstore(value.getString("Kind"), value.getString("ExtId"));
    }

    /** The openings (Type 1) and closes (Type 2) of the cashiers' shifts since from, as work-time events. */
    @Override
    public DeviceIterator getRcpEvents(Integer posNumber, ChangeSet from) throws ExportException {
        // The template is filled once for openings and once for closes. EventId = ShiftId * 2 + 0
        // or 1 keeps them apart: shift 7 gives 14 for its opening and 15 for its close. A shift
        // not yet closed has a null CloseTime, which fails >= :F, so only its opening appears.
        String event = "SELECT s.PosNumber, s.PosNumber AS PosId, s.ShiftId * 2 + %d AS EventId, s.%s AS EventTime,"
                + " o.ExternalId AS OperatorExtId, %d AS Type, 0 AS OpenDrawer, s.%s AS LastUpdate FROM CashierShift s"
                + " LEFT JOIN Operator o ON s.OperatorId = o.OperatorId WHERE s.%s >= :F"
                + (posNumber != null ? " AND s.PosNumber = :P" : "");
        return cursor(list(String.format(event, 0, "OpenTime", 1, "OpenTime", "OpenTime") + " UNION ALL "
                + String.format(event, 1, "CloseTime", 2, "CloseTime", "CloseTime") + " ORDER BY EventTime",
                "F", from, "P", posNumber));
    }

    @Override
    public void updateRcpEvent(DataRecord event) throws ExportException {
        // Kept with PosId/EventId as the key.
        store("RcpEvent", event.getString("PosId") + "/" + event.getString("EventId"), event);
    }

    /** The documents (type, receiptid) after startId of the types in the period, at most max of them. */
    @Override
    public DeviceIterator findReceipts(Integer startId, List<Integer> types, Integer max, DocumentId customerId,
            ChangeSet from, ChangeSet until) throws ExportException {
        ArrayList<Object> args = new ArrayList<>();
        // Only ids strictly after startId are selected. The types must be given, since they always
        // form an IN list.
        String sql = "SELECT PosId, ReceiptId, Type FROM Receipt WHERE ReceiptId > :Start AND IsPending = 0 AND Type IN ("
                + in(types.iterator(), args) + ")" + range("OperationDate", from, until, args);
        args.add("Start");
        args.add(startId);
        if (customerId != null) {
            sql += " AND CustomerId = :Customer";
            args.add("Customer");
            args.add(customerId);
        }
        List<DataRecord> rows = list(sql + " ORDER BY ReceiptId", args.toArray());
        // All matching rows are read, then only the first max by ReceiptId are kept: 30 rows with
        // max 10 give the 10 lowest.
        return documents(rows.subList(0, Math.min(rows.size(), max)));
    }

    /** The FIFO document of a receipt: the receipt with its lines, named by its number. */
    @Override
    public ExportedDocument exportFifoDocument(DocumentId id, ChangeSet from, ChangeSet until) throws ExportException {
        DataRecord receipt = document(id);
        // The document is named "FIFO " followed by the receipt's DocNumber.
        return new ExportedDocument("FIFO " + receipt.getString("DocNumber"), receipt);
    }

    @Override
    public Pos72Receipt getReceipt(DocumentId id) throws ExportException {
        int[] key = split(id);
        DataRecord row = single("SELECT PosId, ReceiptId, DocNr, Type FROM Receipt WHERE PosId = :P AND ReceiptId = :R",
                "P", key[0], "R", key[1]);
        // Built from the row's station, number, DocNr and Type.
        return new Pos72Receipt(row.getInt("PosId"), row.getInt("ReceiptId"), row.getString("DocNr"), row.getInt("Type"));
    }

    @Override
    public void updateLastUpdate(DocumentId id) throws ExportException {
        int[] key = split(id);
        // Stamping the current time brings the document into the LastUpdate-based queries above
        // for any period that reaches the present.
        execute("UPDATE Receipt SET LastUpdate = :Now WHERE PosId = :P AND ReceiptId = :R", "Now", new Date(), "P",
                key[0], "R", key[1]);
    }

    /** When the rates of the currencies last changed, or null. */
    @Override
    public ChangeSet readRateLogLastEntryDate() throws ExportException {
        String time = getProperty("CzasZmianyKursow");
        // A missing or empty stored time gives null; any other is parsed with the format it was
        // written in.
        return time == null || time.isEmpty() ? null : ChangeSetFactory.parse(ExportWorker.TIME_FORMAT, time);
    }
}
