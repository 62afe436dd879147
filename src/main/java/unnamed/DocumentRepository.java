/*
 * Declares the storage side of the exchange with the head office, grouped as session control,
 * parameters, imported master data, local data sent out and documents sent out. It extends
 * PropertyStore. Every method except setNotificationsEnabled, flush and isCancelled declares
 * ExportException, so any storage failure reaches the exchange as that one checked type.
 * saveProduct and importIngredient add their own checked exceptions for a single failing record.
 * Reads come back as DeviceIterator cursors, DataRecord rows or RecordArray pages, and writes take
 * DataRecord values or ids.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.galnolix.pos72db.Pos72Receipt;
import pl.com.galnolix.pos72db.ProgramParameter;

/**
 * The local documents the data exchange reads and writes: the master data it imports from the
 * head office, the POS data and documents it exports, the external ids the head office gives
 * them, and the parameters and properties of the exchange.
 */
public interface DocumentRepository extends PropertyStore {

    // --- the session ---

    /** Turns the change notifications of the database off while an exchange runs. */
    void setNotificationsEnabled(boolean enabled);

    /** Writes what is kept back. */
    void flush();

    /** Whether the running import is to stop. */
    boolean isCancelled();

    /**
     * Declares ExportException, so checking availability can itself fail rather than just answer
     * false.
     */
    boolean isAvailable() throws ExportException;

    void finishImport() throws ExportException;

    // --- parameters ---

    /** The value of the parameter in the scope, or null. */
    String getParameter(ProgramParameter parameter, String scope) throws ExportException;

    /** Saves the values, named as the head office names them. */
    void saveParameters(DataRecord values) throws ExportException;

    void importConfigParams(RecordArray params) throws ExportException;

    // --- master data from the head office ---

    PosStation importPosStation(DataRecord station) throws ExportException;

    /**
     * Takes a Releasable status alongside the images and panels, and returns an ImageResult where
     * most imports return nothing.
     */
    ImageResult importImages(RecordArray images, RecordArray panels, Releasable status) throws ExportException;

    void importDiscountLevels(DataRecord levels) throws ExportException;

    void importProvinces(String[] provinces) throws ExportException;

    void importAirline(DataRecord airline) throws ExportException;

    void importAirport(DataRecord airport) throws ExportException;

    void importBarcodeFormats(DataRecord[] formats) throws ExportException;

    /**
     * Imports and deletes of one kind of master data pair up: the import takes the whole record,
     * while the delete takes only the external id string.
     */
    void importCategory(DataRecord category) throws ExportException;

    void deleteCategory(String externalId) throws ExportException;

    void importCurrency(DataRecord currency) throws ExportException;

    void importCurrencyRate(DataRecord rate) throws ExportException;

    void importCustomerCategories(RecordArray categories) throws ExportException;

    void importCountries(RecordArray countries) throws ExportException;

    void importConsents(RecordArray consents) throws ExportException;

    void importPersonTypes(RecordArray types) throws ExportException;

    void importCardFormat(DataRecord format) throws ExportException;

    void deleteCardFormat(String externalId) throws ExportException;

    /**
     * Two flags beyond the record steer this import: whether card numbers are updated, and whether
     * this is the first exchange.
     */
    void importCustomer(DataRecord customer, boolean updateCardNumbers, boolean firstExchange) throws ExportException;

    void synchronizeCustomer(DataRecord customer) throws ExportException;

    void deleteCustomer(String externalId) throws ExportException;

    /**
     * Takes a whole list of external ids, where deleteCustomer takes a single one.
     */
    void deleteCustomersExcept(ArrayList<String> externalIds) throws ExportException;

    boolean hasLoyaltyAccounts() throws ExportException;

    boolean hasLoyaltyProgram(boolean distant) throws ExportException;

    /**
     * cardsToDeactivate has the same Set<String> type that deactivateCards takes, so one set can
     * feed both calls.
     */
    void importLoyaltyAccounts(ArrayList<DataRecord> accounts, boolean firstExchange, boolean accountsExist,
            boolean currentProgram, boolean distantPrograms, Set<String> cardsToDeactivate) throws ExportException;

    void deactivateCards(Set<String> cards) throws ExportException;

    void importConsentStatuses(DataRecord page) throws ExportException;

    void importDocDescription(DataRecord description) throws ExportException;

    void importProfile(DataRecord profile) throws ExportException;

    void importOperator(DataRecord operator) throws ExportException;

    void deleteOperator(String externalId) throws ExportException;

    void importPaymentForm(DataRecord form) throws ExportException;

    void deletePaymentForm(String externalId) throws ExportException;

    /**
     * Takes no arguments, as endProductGroupsImport does; the group import and delete calls sit
     * between the two in name.
     */
    void beginProductGroupsImport() throws ExportException;

    void importProductGroup(DataRecord group) throws ExportException;

    void deleteProductGroup(String externalId) throws ExportException;

    void endProductGroupsImport() throws ExportException;

    void importLotProfiles(ArrayList<DataRecord> profiles) throws ExportException;

    void importDiscountRule(DataRecord rule) throws ExportException;

    /**
     * Unlike importDiscountRule, returns a DiscountRuleResult to the caller.
     */
    DiscountRuleResult importWebDiscountRule(DataRecord rule) throws ExportException;

    /** Deletes the loyalty rules not in the list; how many went. */
    int deleteRulesExcept(ArrayList<String> externalIds) throws ExportException;

    void cleanupRules() throws ExportException;

    void importPointRule(DataRecord rule) throws ExportException;

    void deletePointRule(String externalId) throws ExportException;

    void importShopData(DataRecord shop) throws ExportException;

    void importCompanyData(DataRecord company) throws ExportException;

    void importDocNumberFormat(DataRecord format) throws ExportException;

    void importVatRates(RecordArray rates, DataRecord options) throws ExportException;

    void importUnitName(DataRecord unit) throws ExportException;

    /**
     * Returns an ArticleResult for the whole articles record instead of void.
     */
    ArticleResult importArticles(DataRecord articles) throws ExportException;

    void deleteAllProducts() throws ExportException;

    /**
     * Besides ExportException, declares ProductSaveException, so one product can fail on its own
     * while storage failures stay ExportException.
     */
    ProductSaveResult saveProduct(DataRecord product, boolean local, boolean firstExchange)
            throws ExportException, ProductSaveException;

    void deleteProduct(String externalId) throws ExportException;

    void addProductBarcode(DataRecord barcode) throws ExportException;

    void deleteProductBarcode(DataRecord barcode) throws ExportException;

    void linkProductPackage(String productExternalId, String packageExternalId) throws ExportException;

    /**
     * imported is a mutable HashSet passed in on each call, of the same type
     * deleteIngredientsExcept takes. Besides ExportException, it declares IngredientException.
     */
    void importIngredient(DataRecord ingredient, HashSet<String> imported) throws ExportException, IngredientException;

    int deleteIngredientsExcept(HashSet<String> externalIds) throws ExportException;

    void importTransferTemplates(ArrayList<DataRecord> templates) throws ExportException;

    /**
     * Returns an int, like deleteRulesExcept and deleteIngredientsExcept.
     */
    int clearTransferTemplates() throws ExportException;

    /** Saves a page of product sets; the reference index of the next page. */
    String importProductSets(RecordArray sets) throws ExportException;

    void finishProductSetsImport() throws ExportException;

    void importPricePlan(DataRecord plan) throws ExportException;

    void deletePricePlan(String externalId) throws ExportException;

    // --- local data for the head office ---

    boolean isCacheLoaded() throws ExportException;

    /**
     * Pairs with isCacheLoaded; both declare ExportException.
     */
    void loadCache() throws ExportException;

    DeviceIterator getBarcodeFormats() throws ExportException;

    /**
     * ChangeSet from and until bound the time range. types is a plain int array here, while the
     * document queries below take ArrayList<Integer>.
     */
    DeviceIterator findRecords(ChangeSet from, ChangeSet until, int[] types, DocumentId sourceRecord)
            throws ExportException;

    /** The ids (CustomerId) of the customers new to the head office and of those it has. */
    DeviceIterator getCustomers(boolean added, boolean updated, boolean withAccounts) throws ExportException;

    DataRecord getCustomer(DocumentId customerId, boolean withAccounts) throws ExportException;

    /**
     * The update...ExtId and set...ExternalId methods write the head office's id onto a local
     * record. Some take a whole DataRecord, others a DocumentId or Integer key plus the id string.
     */
    void updateCustomerExtId(DataRecord customer) throws ExportException;

    void updateAccountExtId(DocumentId accountId, String externalId) throws ExportException;

    void updateCustomerCardExtId(DocumentId cardId, String externalId) throws ExportException;

    void updateConsentStatusExtId(DocumentId consentId, DocumentId customerId, String externalId)
            throws ExportException;

    DeviceIterator getProducts() throws ExportException;

    DeviceIterator getNewProducts() throws ExportException;

    DataRecord getProduct(DocumentId productId) throws ExportException;

    void updateProductExtId(DataRecord product) throws ExportException;

    DeviceIterator getOperators(boolean newOnly) throws ExportException;

    DeviceIterator getNewOperators() throws ExportException;

    DataRecord getOperator(DocumentId operatorId) throws ExportException;

    void updateOperatorExtId(DataRecord operator) throws ExportException;

    /**
     * The day is passed as a String, not as a ChangeSet.
     */
    DeviceIterator getDayData(String day) throws ExportException;

    DeviceIterator getUnitNames() throws ExportException;

    void setUnitNameExternalId(Integer id, String externalId) throws ExportException;

    DeviceIterator getVatRates() throws ExportException;

    void setVatRateExternalId(Integer id, String externalId) throws ExportException;

    DeviceIterator getProductGroups() throws ExportException;

    void setProductGroupExternalId(Integer id, String externalId) throws ExportException;

    DeviceIterator getProductGroupTree() throws ExportException;

    DeviceIterator getCurrencies() throws ExportException;

    void setCurrencyExternalId(Integer id, String externalId) throws ExportException;

    DeviceIterator getPaymentForms() throws ExportException;

    void setPaymentFormExternalId(Integer id, String externalId) throws ExportException;

    void setBarcodeFormatExternalId(Integer id, String externalId) throws ExportException;

    /**
     * This and getCardFormats return a RecordArray rather than a DeviceIterator cursor.
     */
    RecordArray getDiscountLevels() throws ExportException;

    RecordArray getCardFormats() throws ExportException;

    void setCardFormatExternalId(Integer id, String externalId) throws ExportException;

    // --- documents for the head office ---

    /** Documents by the time of their last change: type, receiptid, IsDocUpdated. */
    DeviceIterator getDocumentsByTime(Integer posNumber, ArrayList<Integer> types, ChangeSet from, ChangeSet until,
            boolean eligible) throws ExportException;

    /**
     * posNumber and the type list are boxed, so Java lets callers pass null; eligible is a plain
     * boolean.
     */
    DeviceIterator getDocumentsByCustomer(String card, String customerExternalId, Integer posNumber,
            ArrayList<Integer> types, ChangeSet from, ChangeSet until, boolean eligible) throws ExportException;

    /**
     * Takes two ranges: system numbers as Integer from and until, and change times as ChangeSet.
     */
    DeviceIterator getDocumentsBySysNo(Integer posNumber, ArrayList<Integer> types, Integer from, Integer until,
            ChangeSet changedFrom, ChangeSet changedUntil) throws ExportException;

    DeviceIterator getCustomerDocumentsBySysNo(String card, String customerExternalId, Integer posNumber,
            ArrayList<Integer> types, Integer from, Integer until) throws ExportException;

    /**
     * Each load method returns one document of its kind as a DataRecord for the given DocumentId.
     * loadReceipt is the one that also takes an options record and a formulas flag.
     */
    DataRecord loadReceipt(DocumentId id, DataRecord options, boolean withFormulas) throws ExportException;

    DataRecord loadCashDocument(DocumentId id) throws ExportException;

    DataRecord loadShift(DocumentId id) throws ExportException;

    DataRecord loadRefund(DocumentId id) throws ExportException;

    DataRecord loadInvoice(DocumentId id) throws ExportException;

    DataRecord loadRefundInvoice(DocumentId id) throws ExportException;

    DataRecord loadFormula(DocumentId id, boolean withItems, boolean withIngredients) throws ExportException;

    DataRecord loadExternalRelease(DocumentId id) throws ExportException;

    DataRecord loadDomesticRelease(DocumentId id) throws ExportException;

    DataRecord loadVignetteDocument(DocumentId id) throws ExportException;

    DataRecord loadTradeDocument(DocumentId id) throws ExportException;

    /**
     * Takes a part number, so an order can be read one part at a time.
     */
    DataRecord loadOrderPart(DocumentId id, int part, boolean withIndexes) throws ExportException;

    DataRecord loadStationState(DocumentId id) throws ExportException;

    DataRecord getDocument(DocumentId id) throws ExportException;

    /**
     * Unlike getDocument, takes flags for items and for export use.
     */
    DataRecord findDocument(DocumentId id, boolean withItems, boolean forExport) throws ExportException;

    /** Keeps the head office's answer to a posted document (its ExternalId). */
    void saveExportResult(DocumentId id, DataRecord result) throws ExportException;

    /**
     * Takes the same DocumentId-and-DataRecord pair as saveExportResult.
     */
    void saveResult(DocumentId id, DataRecord result) throws ExportException;

    void saveShiftExportResult(DocumentId shiftId, DataRecord result) throws ExportException;

    void markExported(DocumentId id) throws ExportException;

    DeviceIterator getCashierClearings(Integer fromSysNo, Integer untilSysNo, ChangeSet from, ChangeSet until)
            throws ExportException;

    DataRecord loadCashierClearing(DocumentId id) throws ExportException;

    DataRecord loadCashierClearingDetails(DocumentId id) throws ExportException;

    /**
     * Takes the external id string and an externalData record alongside the clearing record and
     * its id.
     */
    void saveCashierClearingResult(DataRecord clearing, DocumentId id, String externalId, DataRecord externalData)
            throws ExportException;

    /**
     * Daily reports can be listed by date range here or by number range below, both with a boxed
     * POS number.
     */
    DeviceIterator getDailyReportsByDate(Integer posNumber, ChangeSet from, ChangeSet until) throws ExportException;

    DeviceIterator getDailyReportsByNumber(Integer posNumber, Integer from, Integer until) throws ExportException;

    DataRecord getDailyReport(DocumentId id) throws ExportException;

    void updateDailyReport(DocumentId id, DataRecord update) throws ExportException;

    DeviceIterator getLogTypeDefs(boolean newOnly) throws ExportException;

    DeviceIterator getLogOperations(boolean newOnly, boolean withValues) throws ExportException;

    /** The numeric and the text value changes. */
    DeviceIterator[] getLogValueChanges(boolean newOnly) throws ExportException;

    /**
     * Each markMonitoring method takes one record, so marks are made one row at a time.
     */
    void markMonitoringTypeExported(DataRecord type) throws ExportException;

    void markMonitoringEventExported(DataRecord event) throws ExportException;

    void markMonitoringValueExported(DataRecord value) throws ExportException;

    DeviceIterator getRcpEvents(Integer posNumber, ChangeSet from) throws ExportException;

    void updateRcpEvent(DataRecord event) throws ExportException;

    /** Receipt rows after the start id of the types, at most max of them, in the range. */
    DeviceIterator findReceipts(Integer startId, List<Integer> types, Integer max, DocumentId customerId,
            ChangeSet from, ChangeSet until) throws ExportException;

    /**
     * Unlike the other readers, returns an ExportedDocument for one document within a ChangeSet
     * range.
     */
    ExportedDocument exportFifoDocument(DocumentId id, ChangeSet from, ChangeSet until) throws ExportException;

    /**
     * Returns a Pos72Receipt from the imported database library rather than a DataRecord.
     */
    Pos72Receipt getReceipt(DocumentId id) throws ExportException;

    /** Marks the document changed now, so that it goes out again. */
    void updateLastUpdate(DocumentId id) throws ExportException;

    /**
     * Returns a ChangeSet, the type this interface uses for every point in time.
     */
    ChangeSet readRateLogLastEntryDate() throws ExportException;
}
