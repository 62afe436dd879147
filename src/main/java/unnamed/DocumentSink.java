/*
 * Declares the contract between the station and the head office during an export. The is…Requested
 * methods say which sections a request asks for, and the paired get…Request methods return each
 * section's commands as a record. The export, send, post and init methods each pass one record, or
 * for day data a row iterator, and most return the head office's answer as a record. finish,
 * finishBatch and commit close the answer, a batch of posted documents, or the database
 * initialisation. Every call may fail with ExportException.
 */
package unnamed;

/**
 * The head office as the receiver of this station's data: an export request (which sections it
 * asks for, with their commands) and the calls that post each record to it, each returning the
 * head office's answer (e.g. the ExternalId it gave the record).
 */
public interface DocumentSink {

    // --- the sections of an export request ---

    boolean isCustomersRequested() throws ExportException;

    /**
     * The commands of the customers section, paired with isCustomersRequested.
     */
    DataRecord getCustomersRequest() throws ExportException;

    boolean isProductsRequested() throws ExportException;

    boolean isOperatorsRequested() throws ExportException;

    boolean isFiscalReportRequested() throws ExportException;

    /**
     * The commands of the fiscal report section.
     */
    DataRecord getFiscalReportRequest() throws ExportException;

    boolean isDayDataRequested() throws ExportException;

    boolean isDocumentsRequested() throws ExportException;

    /**
     * The commands of the documents section.
     */
    DataRecord getDocumentsRequest() throws ExportException;

    boolean isCashierClearingsRequested() throws ExportException;

    /**
     * Cash collections have a flag but no request record of their own.
     */
    boolean isCashCollectionsRequested() throws ExportException;

    /**
     * The commands of the cashier clearings section.
     */
    DataRecord getCashierClearingsRequest() throws ExportException;

    boolean isDailyReportsRequested() throws ExportException;

    DataRecord getDailyReportsRequest() throws ExportException;

    boolean isMonitoringRequested() throws ExportException;

    boolean isRcpEventsRequested() throws ExportException;

    DataRecord getRcpEventsRequest() throws ExportException;

    /**
     * Unlike the section flags, these three carry no Requested suffix and have no paired request
     * record.
     */
    boolean isCashierClearingEnabled() throws ExportException;

    boolean isCashierClearingCorrectionEnabled() throws ExportException;

    boolean isFormulaUpdatePrice() throws ExportException;

    /** What a receipt to be posted is read with. */
    DataRecord getReceiptOptions() throws ExportException;

    /** Ends the answer to the export request. */
    void finish() throws ExportException;

    /** Ends a batch of posted documents. */
    void finishBatch() throws ExportException;

    /** Ends the initialisation of the head office's database. */
    void commit() throws ExportException;

    // --- master data ---

    DataRecord exportCustomer(DataRecord customer) throws ExportException;

    /**
     * A void method sends its record without an answer; the others return the head office's record
     * for what was sent.
     */
    DataRecord exportProduct(DataRecord product) throws ExportException;

    DataRecord exportOperator(DataRecord operator) throws ExportException;

    /**
     * Takes a row iterator instead of a single record and returns nothing.
     */
    void sendDayData(DeviceIterator dayData) throws ExportException;

    DataRecord sendDailyReport(DataRecord report) throws ExportException;

    DataRecord sendRcpEvent(DataRecord event) throws ExportException;

    // --- documents ---

    DataRecord postDocument(DataRecord document) throws ExportException;

    void postReceiptInfo(DataRecord receipt) throws ExportException;

    DataRecord postRefund(DataRecord refund) throws ExportException;

    DataRecord postInvoice(DataRecord invoice) throws ExportException;

    DataRecord postFormula(DataRecord formula, boolean single) throws ExportException;

    void postFormulaUpdate(DataRecord formula) throws ExportException;

    DataRecord postFormulaCorrection(DataRecord formula) throws ExportException;

    DataRecord postRefundInvoice(DataRecord invoice) throws ExportException;

    DataRecord postExternalRelease(DataRecord release) throws ExportException;

    DataRecord postDomesticRelease(DataRecord release) throws ExportException;

    void postVignetteDocument(DataRecord document) throws ExportException;

    DataRecord postVatInvoice(DataRecord invoice) throws ExportException;

    DataRecord postCustomerOrder(DataRecord orderPart) throws ExportException;

    DataRecord postExternalReleaseDocument(DataRecord release) throws ExportException;

    void postStationState(DataRecord state) throws ExportException;

    /**
     * Cashier clearings and their corrections are the only posts that return a
     * CashierClearingResult instead of a record.
     */
    CashierClearingResult postCashierClearing(DataRecord clearing) throws ExportException;

    CashierClearingResult postCashierClearingCorrection(DataRecord clearing) throws ExportException;

    DataRecord postMonitoringType(DataRecord type) throws ExportException;

    DataRecord postMonitoringEvent(DataRecord event) throws ExportException;

    DataRecord postMonitoringEventValue(DataRecord value) throws ExportException;

    // --- the initialisation of the head office's database ---

    DataRecord initUnitName(DataRecord unitName) throws ExportException;

    DataRecord initVatRate(DataRecord vatRate) throws ExportException;

    DataRecord initProductGroup(DataRecord group) throws ExportException;

    /**
     * The group tree and the discount levels are the init calls that return nothing, and the
     * discount levels come as one RecordArray.
     */
    void initProductGroupTree(DataRecord tree) throws ExportException;

    DataRecord initCurrency(DataRecord currency) throws ExportException;

    DataRecord initPaymentForms(DataRecord forms) throws ExportException;

    DataRecord initBarcodeFormat(DataRecord format) throws ExportException;

    void initDiscountLevels(RecordArray levels) throws ExportException;

    DataRecord initCardFormat(DataRecord format) throws ExportException;
}
