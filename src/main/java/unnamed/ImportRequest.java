/*
 * The read side of a master-data import from the head office. For each section the caller asks the
 * has-method, then either fetches the section whole (DataRecord, RecordArray or String[]) or
 * drains it item by item with the matching next-method until has returns false. Consent statuses
 * and product sets are fetched page by page, each call passing the last key already read. Results
 * travel back through setRemovedImages and addPosStation, and finish closes the exchange, so it
 * comes last. Every method may throw ExportException, which the caller has to handle for each
 * step.
 */
package unnamed;

/**
 * A request of the head office to import its master data, section by section: each has-method
 * tells whether its section has a next item, each next-method takes it; single records and
 * lists come whole.
 */
public interface ImportRequest {

    /** Ends the request: the head office learns that the import is over. */
    void finish() throws ExportException;

    /**
     * The mode and flags from here down to isCustomerCleanupRequested describe how the import
     * runs, not data to be written.
     */
    ExchangeMode getExchangeMode() throws ExportException;

    ConfirmMode getGastroSetsMode() throws ExportException;

    /** Whether the request comes from a remote session (not from this station). */
    boolean isRemoteSession() throws ExportException;

    boolean shouldRemoveObsoleteRules() throws ExportException;

    boolean shouldRemoveObsoleteIngredients() throws ExportException;

    boolean shouldClearTransferTemplates() throws ExportException;

    boolean isCustomerCleanupRequested() throws ExportException;

    /**
     * These has-methods guard the whole-record and list sections: the get-method of the same name
     * is meant to be called after its has-method returns true.
     */
    boolean hasProgramParameters() throws ExportException;

    boolean hasAdditionalParameters() throws ExportException;

    boolean hasDiscountLevels() throws ExportException;

    boolean hasShopData() throws ExportException;

    boolean hasCompanyData() throws ExportException;

    boolean hasProvinces() throws ExportException;

    boolean hasImages() throws ExportException;

    boolean hasCustomerCategories() throws ExportException;

    boolean hasCountries() throws ExportException;

    DataRecord getProgramParameters() throws ExportException;

    DataRecord getAdditionalParameters() throws ExportException;

    DataRecord getDiscountLevels() throws ExportException;

    DataRecord getShopData() throws ExportException;

    DataRecord getCompanyData() throws ExportException;

    /**
     * No has-method pairs with this getter, so it is fetched without a preceding check.
     */
    DataRecord getVatRateOptions() throws ExportException;

    /** The articles, or null when the request has none. */
    DataRecord getArticles() throws ExportException;

    /**
     * Both images and panels come after a single hasImages check; getPanels has no check of its
     * own.
     */
    RecordArray getImages() throws ExportException;

    RecordArray getPanels() throws ExportException;

    RecordArray getCustomerCategories() throws ExportException;

    RecordArray getCountries() throws ExportException;

    /** The consents, or null when the request has none. */
    RecordArray getConsents() throws ExportException;

    /** The types of natural persons, or null when the request has none. */
    RecordArray getPersonTypes() throws ExportException;

    /**
     * Provinces arrive as plain names rather than records, guarded by hasProvinces.
     */
    String[] getProvinces() throws ExportException;

    /** Tells the head office the images the station removed. */
    void setRemovedImages(RecordArray images) throws ExportException;

    /** Tells the head office a station the import made. */
    void addPosStation(PosStation station) throws ExportException;

    /**
     * This change set is passed on to every getConsentStatuses page request.
     */
    ChangeSet getConsentChangeSet() throws ExportException;

    /** A page of consent statuses after the customer and consent ids given (StanZgodImport, MaxKontrId, MaxZgId, CzyOstatnia). */
    DataRecord getConsentStatuses(ChangeSet changes, int afterCustomerId, int afterConsentId) throws ExportException;

    /** A page of product sets after the reference index given (Komplety, Ostatnia). */
    DataRecord getProductSets(String afterIndex) throws ExportException;

    boolean hasProductSets() throws ExportException;

    boolean hasPosStations() throws ExportException;

    /**
     * From here on, each next-method returns one ExchangeItem of its section and is called while
     * the has-method just above it returns true.
     */
    ExchangeItem nextPosStation() throws ExportException;

    boolean hasConfigParams() throws ExportException;

    ExchangeItem nextConfigParam() throws ExportException;

    boolean hasDutyFreeData() throws ExportException;

    ExchangeItem nextDutyFreeItem() throws ExportException;

    boolean hasBarcodeFormats() throws ExportException;

    ExchangeItem nextBarcodeFormat() throws ExportException;

    boolean hasCategories() throws ExportException;

    ExchangeItem nextCategory() throws ExportException;

    boolean hasCurrencies() throws ExportException;

    ExchangeItem nextCurrency() throws ExportException;

    boolean hasCurrencyRates() throws ExportException;

    ExchangeItem nextCurrencyRate() throws ExportException;

    boolean hasCardFormats() throws ExportException;

    ExchangeItem nextCardFormat() throws ExportException;

    boolean hasCustomers() throws ExportException;

    ExchangeItem nextCustomer() throws ExportException;

    boolean hasLoyaltyAccounts() throws ExportException;

    ExchangeItem nextLoyaltyAccount() throws ExportException;

    boolean hasDocDescriptions() throws ExportException;

    ExchangeItem nextDocDescription() throws ExportException;

    boolean hasProfiles() throws ExportException;

    ExchangeItem nextProfile() throws ExportException;

    boolean hasOperators() throws ExportException;

    ExchangeItem nextOperator() throws ExportException;

    boolean hasPaymentForms() throws ExportException;

    ExchangeItem nextPaymentForm() throws ExportException;

    boolean hasProductGroups() throws ExportException;

    ExchangeItem nextProductGroup() throws ExportException;

    boolean hasLotProfiles() throws ExportException;

    ExchangeItem nextLotProfile() throws ExportException;

    boolean hasDiscountRules() throws ExportException;

    ExchangeItem nextDiscountRule() throws ExportException;

    boolean hasDocNumberFormats() throws ExportException;

    ExchangeItem nextDocNumberFormat() throws ExportException;

    boolean hasVatRates() throws ExportException;

    ExchangeItem nextVatRate() throws ExportException;

    boolean hasUnitNames() throws ExportException;

    ExchangeItem nextUnitName() throws ExportException;

    boolean hasProducts() throws ExportException;

    ExchangeItem nextProduct() throws ExportException;

    boolean hasIngredients() throws ExportException;

    ExchangeItem nextIngredient() throws ExportException;

    boolean hasTransferTemplates() throws ExportException;

    ExchangeItem nextTransferTemplate() throws ExportException;

    boolean hasPricePlans() throws ExportException;

    ExchangeItem nextPricePlan() throws ExportException;

    boolean hasWebDiscountRules() throws ExportException;

    ExchangeItem nextWebDiscountRule() throws ExportException;

    boolean hasPointRules() throws ExportException;

    ExchangeItem nextPointRule() throws ExportException;

    /**
     * This is a second check for the section read by nextLotProfile, alongside hasLotProfiles.
     */
    boolean hasNextLotProfile() throws ExportException;
}
