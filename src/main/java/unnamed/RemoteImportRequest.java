/*
 * Lets the station's import code read a head-office import request as if it were local data. The
 * request record says which sections exist (Sections) and carries the flags and option records;
 * the data of a section is fetched only when asked for, by one call on the shared connection with
 * the section's name. Repeated sections are streamed through has/next pairs backed by a per-name
 * cache holding the fetched Items and a read position, while single records and lists are fetched
 * again on every call. finish tells the head office that the import is over.
 */
package unnamed;

import java.util.HashMap;

/**
 * An import request of the head office, read over the session's connection: the request names
 * its sections (Sections), and each section is read from the head office with its read command
 * when the import comes to it (Items of records, or Record for a single one).
 */
public class RemoteImportRequest implements ImportRequest {

    /**
     * Shared with the session; every fetch and every message back to the head office goes through
     * it.
     */
    private final ExchangeConnection connection;
    /**
     * The head office's request; only read, never written, and the source of the section list, the
     * flags and the option records.
     */
    private final DataRecord request;
    /**
     * Cache of repeated sections by name, filled by section() on first use and kept for the life
     * of this object, so a section is fetched once however many has/next calls follow; it is used
     * without any locking.
     */
    private final HashMap<String, Section> sections = new HashMap<>();

    /** The items of a section and how far the import took them. */
    private static final class Section {
        /**
         * The section's Items as fetched, or an empty struct array when the answer carried none.
         */
        final RecordArray items;
        /**
         * Index of the next item that next() hands out; the section is used up once this equals
         * items.size().
         */
        int next = 0;

        Section(RecordArray items) {
            this.items = items;
        }
    }

    public RemoteImportRequest(ExchangeConnection connection, DataRecord request) {
        this.connection = connection;
        this.request = request;
    }

    /**
     * Linear scan of the Sections array using exact, case-sensitive String.equals; for example
     * Sections ["Currencies", "Operators"] lists "Operators" but not "operators". Every call scans
     * again, and nothing is remembered between calls.
     */
    private boolean isListed(String name) {
        RecordArray names = request.getArray("Sections");
        for (int i = 0; i < names.size(); i++) {
            if (name.equals(names.get(i))) {
                return true;
            }
        }
        return false;
    }

    /** The head office's answer for the section; empty when the request does not name it. */
    private DataRecord read(String name, PosCommand command) throws ExportException {
        // An unlisted section costs no call and yields an empty record, so the callers below find
        // no Items and no Record and fall back to an empty array or null.
        if (!isListed(name)) {
            return new MutableDataRecord();
        }
        MutableDataRecord params = new MutableDataRecord();
        // The section name is the only parameter sent with the command.
        params.put("Section", name);
        return connection.call(command, params);
    }

    private Section section(String name, PosCommand command) throws ExportException {
        Section section = sections.get(name);
        // Fetches on first use only; later calls with the same name get the cached Section even
        // when a different command is passed, so each name must stay paired with one command.
        if (section == null) {
            DataRecord answer = read(name, command);
            // An answer without Items, including the empty one for an unlisted section, becomes an
            // empty struct array, so has() simply returns false.
            section = new Section(answer.has("Items") ? answer.getArray("Items") : new ArrayValue(ColumnType.STRUCT));
            sections.put(name, section);
        }
        return section;
    }

    private boolean has(String name, PosCommand command) throws ExportException {
        Section section = section(name, command);
        // Example: after a fetch of three items and three calls to next(), next is 3 and this
        // returns false.
        return section.next < section.items.size();
    }

    private ExchangeItem next(String name, PosCommand command) throws ExportException {
        Section section = section(name, command);
        // Hands out the item at the current position and then moves the position on by one;
        // nothing here checks the bounds, so each call must follow a has() that returned true.
        // Every call wraps the record in a new ExchangeItem.
        return new ExchangeItem((DataRecord) section.items.get(section.next++));
    }

    /** The single record of the section, or null. */
    private DataRecord record(String name, PosCommand command) throws ExportException {
        // Fetched anew on every call, unlike the cached sections; an unlisted section or an answer
        // without Record gives null.
        DataRecord answer = read(name, command);
        return answer.has("Record") ? answer.getRecord("Record") : null;
    }

    private RecordArray list(String name, PosCommand command) throws ExportException {
        DataRecord answer = read(name, command);
        // Also fetched anew on every call; the result is null, not an empty array, when the
        // section is unlisted or the answer lacks Items.
        return answer.has("Items") ? answer.getArray("Items") : null;
    }

    private boolean flag(String name) {
        // A missing flag reads as false, so a removal or cleanup happens only when the request
        // holds true for it.
        return request.has(name) && request.getBoolean(name);
    }

    @Override
    public void finish() throws ExportException {
        MutableDataRecord end = new MutableDataRecord();
        // Kind tells the head office which job is ending; RemoteSink sends the same command with
        // its own kinds.
        end.put("Kind", "import");
        // The answer is ignored, and an ExportException from the call passes to the caller.
        connection.call(PosCommand.signalPosPremiumExportCompleted, end);
    }

    @Override
    public ExchangeMode getExchangeMode() {
        // Absent means CHANGES; a string that is present must match a constant name exactly,
        // otherwise Enum.valueOf throws IllegalArgumentException.
        return request.has("ExchangeMode") ? ExchangeMode.valueOf(request.getString("ExchangeMode")) : ExchangeMode.CHANGES;
    }

    @Override
    public ConfirmMode getGastroSetsMode() {
        // Follows the same rule as the exchange mode: absent gives ConfirmMode.Nie, and a name
        // that matches no constant throws.
        return request.has("GastroSetsMode") ? ConfirmMode.valueOf(request.getString("GastroSetsMode")) : ConfirmMode.Nie;
    }

    /** A request of the head office comes over a session, never from this station. */
    @Override
    public boolean isRemoteSession() {
        return true;
    }

    @Override
    public boolean shouldRemoveObsoleteRules() {
        // The removal and cleanup flags are read from the request itself, so asking costs no call.
        return flag("RemoveObsoleteRules");
    }

    @Override
    public boolean shouldRemoveObsoleteIngredients() {
        return flag("RemoveObsoleteIngredients");
    }

    @Override
    public boolean shouldClearTransferTemplates() {
        return flag("ClearTransferTemplates");
    }

    @Override
    public boolean isCustomerCleanupRequested() {
        return flag("CustomerCleanup");
    }

    @Override
    public boolean hasProgramParameters() {
        // The has methods for single records and lists only look at the Sections list and never
        // call the head office; the matching get method makes the call.
        return isListed("ProgramParameters");
    }

    @Override
    public DataRecord getProgramParameters() throws ExportException {
        // Gives null when the section is unlisted, so either check hasProgramParameters first or
        // be ready for null; the same holds for the other single-record getters.
        return record("ProgramParameters", PosCommand.readConfigParamsForPos);
    }

    @Override
    public boolean hasAdditionalParameters() {
        return isListed("AdditionalParameters");
    }

    @Override
    public DataRecord getAdditionalParameters() throws ExportException {
        return record("AdditionalParameters", PosCommand.localParamRead);
    }

    @Override
    public boolean hasDiscountLevels() {
        return isListed("DiscountLevels");
    }

    @Override
    public DataRecord getDiscountLevels() throws ExportException {
        return record("DiscountLevels", PosCommand.readDiscountLevel);
    }

    @Override
    public boolean hasShopData() {
        return isListed("ShopData");
    }

    @Override
    public DataRecord getShopData() throws ExportException {
        return record("ShopData", PosCommand.readShopInfo);
    }

    @Override
    public boolean hasCompanyData() {
        return isListed("CompanyData");
    }

    @Override
    public DataRecord getCompanyData() throws ExportException {
        return record("CompanyData", PosCommand.readCompanyInfo);
    }

    @Override
    public DataRecord getVatRateOptions() {
        // Options come inside the request, so no call is made; when the field is absent a new
        // empty record is returned.
        return request.has("VatRateOptions") ? request.getRecord("VatRateOptions") : new MutableDataRecord();
    }

    @Override
    public DataRecord getArticles() throws ExportException {
        // No has method exists for articles here; when Articles is not listed, this returns null
        // without making a call.
        return record("Articles", PosCommand.readArticle);
    }

    @Override
    public boolean hasProvinces() {
        return isListed("Provinces");
    }

    @Override
    public String[] getProvinces() throws ExportException {
        // Relies on hasProvinces being true, because an unlisted section makes list return null
        // and items.size() then throws NullPointerException.
        RecordArray items = list("Provinces", PosCommand.readWojewodztwa);
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Keeps only the Name of each row, in answer order; for example Items [{Name: A},
            // {Name: B}] give [A, B].
            names[i] = ((DataRecord) items.get(i)).getString("Name");
        }
        return names;
    }

    @Override
    public boolean hasImages() {
        return isListed("Images");
    }

    @Override
    public RecordArray getImages() throws ExportException {
        return list("Images", PosCommand.readImagesForConfig);
    }

    @Override
    public RecordArray getPanels() throws ExportException {
        // Fetches the Images section again instead of reusing getImages' answer, so calling both
        // makes two calls. Panels is taken from this answer, and an empty struct array is returned
        // when it is absent or Images is unlisted.
        DataRecord answer = read("Images", PosCommand.readImagesForConfig);
        return answer.has("Panels") ? answer.getArray("Panels") : new ArrayValue(ColumnType.STRUCT);
    }

    @Override
    public void setRemovedImages(RecordArray images) throws ExportException {
        // The removed images go under RemovedImages without a Section name, and the answer is
        // dropped.
        MutableDataRecord removed = new MutableDataRecord();
        removed.put("RemovedImages", images);
        connection.call(PosCommand.readImagesForConfig, removed);
    }

    @Override
    public boolean hasCustomerCategories() {
        return isListed("CustomerCategories");
    }

    @Override
    public RecordArray getCustomerCategories() throws ExportException {
        return list("CustomerCategories", PosCommand.readCategoryGroups);
    }

    @Override
    public boolean hasCountries() {
        return isListed("Countries");
    }

    @Override
    public RecordArray getCountries() throws ExportException {
        return list("Countries", PosCommand.readKraje);
    }

    @Override
    public RecordArray getConsents() throws ExportException {
        // Like getPersonTypes, this is gated only by the Sections list inside read: the result is
        // null when Consents is not listed.
        return list("Consents", PosCommand.readConsent);
    }

    @Override
    public RecordArray getPersonTypes() throws ExportException {
        return list("PersonTypes", PosCommand.readPersonType);
    }

    @Override
    public void addPosStation(PosStation station) throws ExportException {
        // Only the number and name are sent, and the answer is dropped, so nothing the head office
        // assigns comes back here.
        MutableDataRecord made = new MutableDataRecord();
        made.put("Number", station.getNumber());
        made.put("Name", station.getName());
        connection.call(PosCommand.readPos, made);
    }

    @Override
    public ChangeSet getConsentChangeSet() {
        // Null when the request has no ConsentChange; passed to getConsentStatuses, a null change
        // set becomes a null Zmiana.
        return request.has("ConsentChange") ? ChangeSetFactory.getChangeSet(request, "ConsentChange") : null;
    }

    /** Null when the request names no consent statuses. */
    @Override
    public DataRecord getConsentStatuses(ChangeSet changes, int afterCustomerId, int afterConsentId)
            throws ExportException {
        // Unlike read(), an unlisted section gives null here rather than an empty record, and no
        // call is made.
        if (!isListed("ConsentStatuses")) {
            return null;
        }
        MutableDataRecord page = new MutableDataRecord();
        // Paging keys: the change set as a date (or null), plus the caller's afterCustomerId and
        // afterConsentId, which are sent as MaxKontrId and MaxZgId.
        page.put("Zmiana", changes != null ? changes.toDate() : null);
        page.put("MaxKontrId", afterCustomerId);
        page.put("MaxZgId", afterConsentId);
        // The whole answer record is returned untouched.
        return connection.call(PosCommand.readConsentStatus, page);
    }

    @Override
    public boolean hasProductSets() {
        return isListed("ProductSets");
    }

    @Override
    public DataRecord getProductSets(String afterIndex) throws ExportException {
        MutableDataRecord page = new MutableDataRecord();
        // No Sections check happens here, so the command is always sent and hasProductSets is the
        // caller's only gate; afterIndex is passed as Index, null included.
        page.put("Index", afterIndex);
        return connection.call(PosCommand.readKomplety, page);
    }

    @Override
    public boolean hasPosStations() throws ExportException {
        // The first has or next call for a section fetches it and caches it; after that both work
        // only on the cached items.
        return has("PosStations", PosCommand.readPos);
    }

    @Override
    public ExchangeItem nextPosStation() throws ExportException {
        // Each has/next pair below shares one cached section under its name. The caller decides
        // the order in which sections are read, and each one is fetched at most once.
        return next("PosStations", PosCommand.readPos);
    }

    @Override
    public boolean hasConfigParams() throws ExportException {
        // Sections are independent of each other: draining ConfigParams leaves every other cached
        // section at its own position.
        return has("ConfigParams", PosCommand.readConfigParams);
    }

    @Override
    public ExchangeItem nextConfigParam() throws ExportException {
        return next("ConfigParams", PosCommand.readConfigParams);
    }

    @Override
    public boolean hasDutyFreeData() throws ExportException {
        return has("DutyFreeData", PosCommand.readAirportData);
    }

    @Override
    public ExchangeItem nextDutyFreeItem() throws ExportException {
        return next("DutyFreeData", PosCommand.readAirportData);
    }

    @Override
    public boolean hasBarcodeFormats() throws ExportException {
        return has("BarcodeFormats", PosCommand.readBarcodeFormats);
    }

    @Override
    public ExchangeItem nextBarcodeFormat() throws ExportException {
        return next("BarcodeFormats", PosCommand.readBarcodeFormats);
    }

    @Override
    public boolean hasCategories() throws ExportException {
        return has("Categories", PosCommand.readCategories);
    }

    @Override
    public ExchangeItem nextCategory() throws ExportException {
        return next("Categories", PosCommand.readCategories);
    }

    @Override
    public boolean hasCurrencies() throws ExportException {
        return has("Currencies", PosCommand.readCurrencies);
    }

    @Override
    public ExchangeItem nextCurrency() throws ExportException {
        return next("Currencies", PosCommand.readCurrencies);
    }

    @Override
    public boolean hasCurrencyRates() throws ExportException {
        return has("CurrencyRates", PosCommand.readCurrencyRates);
    }

    @Override
    public ExchangeItem nextCurrencyRate() throws ExportException {
        return next("CurrencyRates", PosCommand.readCurrencyRates);
    }

    @Override
    public boolean hasCardFormats() throws ExportException {
        return has("CardFormats", PosCommand.readCustomerCardFormats);
    }

    @Override
    public ExchangeItem nextCardFormat() throws ExportException {
        return next("CardFormats", PosCommand.readCustomerCardFormats);
    }

    @Override
    public boolean hasCustomers() throws ExportException {
        // Customers, like every repeated section, are fetched whole on the first has or next, and
        // the answer stays in memory until this object is dropped.
        return has("Customers", PosCommand.readCustomersByTime);
    }

    @Override
    public ExchangeItem nextCustomer() throws ExportException {
        return next("Customers", PosCommand.readCustomersByTime);
    }

    @Override
    public boolean hasLoyaltyAccounts() throws ExportException {
        return has("LoyaltyAccounts", PosCommand.readCustomerAccount);
    }

    @Override
    public ExchangeItem nextLoyaltyAccount() throws ExportException {
        return next("LoyaltyAccounts", PosCommand.readCustomerAccount);
    }

    @Override
    public boolean hasDocDescriptions() throws ExportException {
        return has("DocDescriptions", PosCommand.readCommentForDoc);
    }

    @Override
    public ExchangeItem nextDocDescription() throws ExportException {
        return next("DocDescriptions", PosCommand.readCommentForDoc);
    }

    @Override
    public boolean hasProfiles() throws ExportException {
        return has("Profiles", PosCommand.readProfiles);
    }

    @Override
    public ExchangeItem nextProfile() throws ExportException {
        return next("Profiles", PosCommand.readProfiles);
    }

    @Override
    public boolean hasOperators() throws ExportException {
        return has("Operators", PosCommand.readOperators);
    }

    @Override
    public ExchangeItem nextOperator() throws ExportException {
        return next("Operators", PosCommand.readOperators);
    }

    @Override
    public boolean hasPaymentForms() throws ExportException {
        return has("PaymentForms", PosCommand.readPaymentForms);
    }

    @Override
    public ExchangeItem nextPaymentForm() throws ExportException {
        return next("PaymentForms", PosCommand.readPaymentForms);
    }

    @Override
    public boolean hasProductGroups() throws ExportException {
        return has("ProductGroups", PosCommand.readProductGroups);
    }

    @Override
    public ExchangeItem nextProductGroup() throws ExportException {
        return next("ProductGroups", PosCommand.readProductGroups);
    }

    @Override
    public boolean hasLotProfiles() throws ExportException {
        // Uses the same LotProfiles cursor as hasNextLotProfile; both test the position without
        // moving it.
        return has("LotProfiles", PosCommand.readLotProfiles);
    }

    @Override
    public boolean hasNextLotProfile() throws ExportException {
        // Gives the same answer as hasLotProfiles over the same cached section.
        return has("LotProfiles", PosCommand.readLotProfiles);
    }

    @Override
    public ExchangeItem nextLotProfile() throws ExportException {
        return next("LotProfiles", PosCommand.readLotProfiles);
    }

    @Override
    public boolean hasDiscountRules() throws ExportException {
        // Discount rules and web discount rules are separate sections with separate commands, so
        // each keeps its own position.
        return has("DiscountRules", PosCommand.readRulesDiscountLoyaltySystem);
    }

    @Override
    public ExchangeItem nextDiscountRule() throws ExportException {
        return next("DiscountRules", PosCommand.readRulesDiscountLoyaltySystem);
    }

    @Override
    public boolean hasDocNumberFormats() throws ExportException {
        return has("DocNumberFormats", PosCommand.readDocNumberFormats);
    }

    @Override
    public ExchangeItem nextDocNumberFormat() throws ExportException {
        return next("DocNumberFormats", PosCommand.readDocNumberFormats);
    }

    @Override
    public boolean hasVatRates() throws ExportException {
        return has("VatRates", PosCommand.readVatRates);
    }

    @Override
    public ExchangeItem nextVatRate() throws ExportException {
        return next("VatRates", PosCommand.readVatRates);
    }

    @Override
    public boolean hasUnitNames() throws ExportException {
        return has("UnitNames", PosCommand.readUnitNames);
    }

    @Override
    public ExchangeItem nextUnitName() throws ExportException {
        return next("UnitNames", PosCommand.readUnitNames);
    }

    @Override
    public boolean hasProducts() throws ExportException {
        return has("Products", PosCommand.readProductsByTime);
    }

    @Override
    public ExchangeItem nextProduct() throws ExportException {
        return next("Products", PosCommand.readProductsByTime);
    }

    @Override
    public boolean hasIngredients() throws ExportException {
        return has("Ingredients", PosCommand.readFormulaPatterns);
    }

    @Override
    public ExchangeItem nextIngredient() throws ExportException {
        return next("Ingredients", PosCommand.readFormulaPatterns);
    }

    @Override
    public boolean hasTransferTemplates() throws ExportException {
        return has("TransferTemplates", PosCommand.readProductShiftPatterns);
    }

    @Override
    public ExchangeItem nextTransferTemplate() throws ExportException {
        return next("TransferTemplates", PosCommand.readProductShiftPatterns);
    }

    @Override
    public boolean hasPricePlans() throws ExportException {
        return has("PricePlans", PosCommand.readPricePlanProducts);
    }

    @Override
    public ExchangeItem nextPricePlan() throws ExportException {
        return next("PricePlans", PosCommand.readPricePlanProducts);
    }

    @Override
    public boolean hasWebDiscountRules() throws ExportException {
        return has("WebDiscountRules", PosCommand.readWebRulesDiscountLoyaltySystem);
    }

    @Override
    public ExchangeItem nextWebDiscountRule() throws ExportException {
        return next("WebDiscountRules", PosCommand.readWebRulesDiscountLoyaltySystem);
    }

    @Override
    public boolean hasPointRules() throws ExportException {
        return has("PointRules", PosCommand.readPointsRuleLoyaltySystem);
    }

    @Override
    public ExchangeItem nextPointRule() throws ExportException {
        // A section the caller never asks for is never fetched, even when the request lists it.
        return next("PointRules", PosCommand.readPointsRuleLoyaltySystem);
    }
}
