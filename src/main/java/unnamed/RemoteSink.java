/*
 * Serves the station's export code when the head office drives a session, turning each request
 * into one call on the shared connection. The session's request record says which parts are
 * wanted: the is and has methods test whether a field is present, or read a boolean flag, and the
 * matching get method returns that field. Every post, send, export or init method sends its record
 * with one fixed command and returns the answer, or drops it when the method is void. finish,
 * finishBatch and commit send the completion signal with their own Kind. Nothing is cached, so
 * every call goes to the head office afresh.
 */
package unnamed;

/**
 * The head office's export request of a session, answered over the session's connection: the
 * request names its sections (with their commands), and each record the station posts goes to
 * the head office with its send or initDb command, whose answer comes back (e.g. the ExternalId
 * it gave the record).
 */
public class RemoteSink implements DocumentSink, ExportHandler {

    /**
     * Carries every outgoing record and every completion signal; this class never opens or closes
     * it.
     */
    private final ExchangeConnection connection;
    /**
     * The head office's request; most tests only check whether a field is present, and flag()
     * reads the few boolean ones.
     */
    private final DataRecord request;

    public RemoteSink(ExchangeConnection connection, DataRecord request) {
        this.connection = connection;
        this.request = request;
    }

    private boolean flag(String name) {
        // An absent flag counts as false.
        return request.has(name) && request.getBoolean(name);
    }

    private DataRecord end(String kind) throws ExportException {
        MutableDataRecord end = new MutableDataRecord();
        // Kind tells the head office which stage is over: request from finish, batch from
        // finishBatch and commit from commit.
        end.put("Kind", kind);
        return connection.call(PosCommand.signalPosPremiumExportCompleted, end);
    }

    @Override
    public String toString() {
        // Fixed text used wherever the sink is turned into a string.
        return "centrala";
    }

    @Override
    public boolean isCustomersRequested() {
        // Presence alone turns the part on; the value, read by getCustomersRequest, carries its
        // parameters.
        return request.has("Customers");
    }

    @Override
    public DataRecord getCustomersRequest() {
        // Call this only after isCustomersRequested is true; the same holds for every
        // get...Request method below, none of which checks for the field first.
        return request.getRecord("Customers");
    }

    @Override
    public boolean isProductsRequested() {
        return request.has("Products");
    }

    @Override
    public boolean isOperatorsRequested() {
        return request.has("Operators");
    }

    @Override
    public boolean isFiscalReportRequested() {
        return request.has("FiscalReport");
    }

    @Override
    public DataRecord getFiscalReportRequest() {
        return request.getRecord("FiscalReport");
    }

    @Override
    public boolean isDayDataRequested() {
        return request.has("DayData");
    }

    @Override
    public boolean isDocumentsRequested() {
        return request.has("Documents");
    }

    @Override
    public DataRecord getDocumentsRequest() {
        return request.getRecord("Documents");
    }

    @Override
    public boolean isCashierClearingsRequested() {
        return request.has("CashierClearings");
    }

    @Override
    public DataRecord getCashierClearingsRequest() {
        return request.getRecord("CashierClearings");
    }

    @Override
    public boolean isCashCollectionsRequested() {
        return request.has("CashCollections");
    }

    @Override
    public boolean isDailyReportsRequested() {
        return request.has("DailyReports");
    }

    @Override
    public DataRecord getDailyReportsRequest() {
        return request.getRecord("DailyReports");
    }

    @Override
    public boolean isMonitoringRequested() {
        return request.has("Monitoring");
    }

    @Override
    public boolean isRcpEventsRequested() {
        return request.has("RcpEvents");
    }

    @Override
    public DataRecord getRcpEventsRequest() {
        return request.getRecord("RcpEvents");
    }

    @Override
    public boolean isCashierClearingEnabled() {
        // Reads the same field as isCashierClearingsRequested, so the two are always true or false
        // together.
        return request.has("CashierClearings");
    }

    @Override
    public boolean isCashierClearingCorrectionEnabled() {
        // A boolean flag, unlike the presence tests above: a field that is present but false still
        // means off.
        return flag("CashierClearingCorrections");
    }

    @Override
    public boolean isFormulaUpdatePrice() {
        return flag("FormulaUpdatePrice");
    }

    @Override
    public DataRecord getReceiptOptions() {
        // When the field is absent, a new empty record is returned on each call.
        return request.has("ReceiptOptions") ? request.getRecord("ReceiptOptions") : new MutableDataRecord();
    }

    @Override
    public void finish() throws ExportException {
        // The three completion calls differ only in Kind, and each one drops its answer.
        end("request");
    }

    @Override
    public void finishBatch() throws ExportException {
        end("batch");
    }

    @Override
    public void commit() throws ExportException {
        end("commit");
    }

    @Override
    public void sendDayData(DeviceIterator dayData) throws ExportException {
        // The whole iterator is drained into memory first, so the day data goes to the head office
        // in a single call.
        ArrayValue rows = new ArrayValue(ColumnType.STRUCT);
        try {
            while (dayData.hasNext()) {
                rows.add(dayData.next());
            }
        } finally {
            // The iterator is closed even when next() throws; in that case nothing is sent and the
            // exception passes on.
            dayData.close();
        }
        MutableDataRecord data = new MutableDataRecord();
        data.put("DayData", rows);
        // Example: three day-data rows become one call whose DayData array holds those three rows;
        // the answer is dropped.
        connection.call(PosCommand.sendServiceReceipt, data);
    }

    @Override
    public DataRecord postFormula(DataRecord formula, boolean single) throws ExportException {
        // toMutable gives a writable record so Single can be put next to the formula's own fields.
        MutableDataRecord sent = ColumnMapFactory.toMutable(formula);
        sent.put("Single", single);
        return connection.call(PosCommand.sendFormula, sent);
    }

    @Override
    public void postFormulaUpdate(DataRecord formula) throws ExportException {
        MutableDataRecord sent = ColumnMapFactory.toMutable(formula);
        // Sends the same command as postFormula, but sets Update to true instead of Single, and
        // drops the answer.
        sent.put("Update", true);
        connection.call(PosCommand.sendFormula, sent);
    }

    @Override
    public CashierClearingResult postCashierClearing(DataRecord clearing) throws ExportException {
        // Whole clearings and correction clearings go with different commands but are read back
        // the same way.
        return clearingResult(connection.call(PosCommand.sendShiftClearingDoc, clearing));
    }

    @Override
    public CashierClearingResult postCashierClearingCorrection(DataRecord clearing) throws ExportException {
        return clearingResult(connection.call(PosCommand.sendPartClearingDoc, clearing));
    }

    private static CashierClearingResult clearingResult(DataRecord answer) {
        // ExternalId is read as a string; ExternalData is optional and null when the answer lacks
        // it.
        return new CashierClearingResult(answer.getString("ExternalId"),
                answer.has("ExternalData") ? answer.getRecord("ExternalData") : null);
    }

    @Override
    public void initDiscountLevels(RecordArray levels) throws ExportException {
        // All levels go as one array under DiscountLevels in a single call, and the answer is
        // dropped.
        MutableDataRecord sent = new MutableDataRecord();
        sent.put("DiscountLevels", levels);
        connection.call(PosCommand.initDbDiscountLevel, sent);
    }

    // --- warehouse documents and lots ---

    @Override
    public boolean hasStockDocumentsRequest() {
        return request.has("StockDocuments");
    }

    @Override
    public DataRecord getStockDocumentsRequest() {
        return request.getRecord("StockDocuments");
    }

    @Override
    public boolean hasLotsRequest() {
        // The LotsUntil field both turns the lots part on and holds the limit that
        // getLotsTimeUntil reads.
        return request.has("LotsUntil");
    }

    @Override
    public ChangeSet getLotsTimeUntil() {
        // Call this only when hasLotsRequest is true.
        return ChangeSetFactory.getChangeSet(request, "LotsUntil");
    }

    /** The head office names the period of the settlements it wants next. */
    @Override
    public DataRecord nextLotSettlementsRequest() throws ExportException {
        // An empty record is sent, and the answer itself is the next request.
        return connection.call(PosCommand.isInventoryLotCleared, new MutableDataRecord());
    }

    @Override
    public DataRecord sendLotClears(DataRecord clears, LotClearResponseHandler responseHandler) throws ExportException {
        // The head office's answer goes to the handler, and whatever the handler returns becomes
        // this method's result.
        return responseHandler.accept(connection.call(PosCommand.sendLotClear, clears));
    }

    @Override
    public DataRecord exportCustomer(DataRecord customer) throws ExportException {
        // From here on, each method makes a single call: the record is passed to the named command
        // as given, and the answer is returned, or dropped by the void methods.
        return connection.call(PosCommand.sendCustomer, customer);
    }

    @Override
    public DataRecord exportProduct(DataRecord product) throws ExportException {
        return connection.call(PosCommand.sendProduct, product);
    }

    @Override
    public DataRecord exportOperator(DataRecord operator) throws ExportException {
        return connection.call(PosCommand.sendOperator, operator);
    }

    @Override
    public DataRecord sendDailyReport(DataRecord report) throws ExportException {
        return connection.call(PosCommand.sendDailyFiscalReport, report);
    }

    @Override
    public DataRecord sendRcpEvent(DataRecord event) throws ExportException {
        return connection.call(PosCommand.rcpEventSend, event);
    }

    @Override
    public DataRecord postDocument(DataRecord document) throws ExportException {
        return connection.call(PosCommand.zapiszDokument, document);
    }

    @Override
    public void postReceiptInfo(DataRecord receipt) throws ExportException {
        // The answer is dropped, so nothing comes back to the station for a receipt.
        connection.call(PosCommand.sendReceiptBill, receipt);
    }

    @Override
    public DataRecord postRefund(DataRecord refund) throws ExportException {
        return connection.call(PosCommand.sendReceiptRefund, refund);
    }

    @Override
    public DataRecord postInvoice(DataRecord invoice) throws ExportException {
        return connection.call(PosCommand.sendInvoice, invoice);
    }

    @Override
    public DataRecord postFormulaCorrection(DataRecord formula) throws ExportException {
        return connection.call(PosCommand.sendCorrectionFormula, formula);
    }

    @Override
    public DataRecord postRefundInvoice(DataRecord invoice) throws ExportException {
        return connection.call(PosCommand.sendReceiptRefundInvoice, invoice);
    }

    @Override
    public DataRecord postExternalRelease(DataRecord release) throws ExportException {
        return connection.call(PosCommand.sendExternalRelease, release);
    }

    @Override
    public DataRecord postDomesticRelease(DataRecord release) throws ExportException {
        return connection.call(PosCommand.sendDomesticRelease, release);
    }

    @Override
    public void postVignetteDocument(DataRecord document) throws ExportException {
        connection.call(PosCommand.sendVignetteDoc, document);
    }

    @Override
    public DataRecord postVatInvoice(DataRecord invoice) throws ExportException {
        return connection.call(PosCommand.sendInvoiceVAT, invoice);
    }

    @Override
    public DataRecord postCustomerOrder(DataRecord orderPart) throws ExportException {
        return connection.call(PosCommand.sendZamowienieZewnetrzne, orderPart);
    }

    @Override
    public DataRecord postExternalReleaseDocument(DataRecord release) throws ExportException {
        return connection.call(PosCommand.sendExternalIssue, release);
    }

    @Override
    public void postStationState(DataRecord state) throws ExportException {
        // The state is sent and the answer is dropped.
        connection.call(PosCommand.sendStanStacji, state);
    }

    @Override
    public DataRecord postMonitoringType(DataRecord type) throws ExportException {
        return connection.call(PosCommand.sendMonitoringTypeDef, type);
    }

    @Override
    public DataRecord postMonitoringEvent(DataRecord event) throws ExportException {
        return connection.call(PosCommand.sendMonitoringOperation, event);
    }

    @Override
    public DataRecord postMonitoringEventValue(DataRecord value) throws ExportException {
        return connection.call(PosCommand.sendMonitoringValChange, value);
    }

    @Override
    public DataRecord initUnitName(DataRecord unitName) throws ExportException {
        return connection.call(PosCommand.initDbUnitName, unitName);
    }

    @Override
    public DataRecord initVatRate(DataRecord vatRate) throws ExportException {
        return connection.call(PosCommand.initDbVatRate, vatRate);
    }

    @Override
    public DataRecord initProductGroup(DataRecord group) throws ExportException {
        return connection.call(PosCommand.initDbProductGroup, group);
    }

    @Override
    public void initProductGroupTree(DataRecord tree) throws ExportException {
        // The tree is sent in one call and its answer is dropped, unlike initProductGroup, which
        // returns the answer.
        connection.call(PosCommand.initDbProductGroupTree, tree);
    }

    @Override
    public DataRecord initCurrency(DataRecord currency) throws ExportException {
        return connection.call(PosCommand.initDbCurrency, currency);
    }

    @Override
    public DataRecord initPaymentForms(DataRecord forms) throws ExportException {
        return connection.call(PosCommand.initDbPaymentForm, forms);
    }

    @Override
    public DataRecord initBarcodeFormat(DataRecord format) throws ExportException {
        return connection.call(PosCommand.initDbBarcodeFormat, format);
    }

    @Override
    public DataRecord initCardFormat(DataRecord format) throws ExportException {
        return connection.call(PosCommand.initDbCustomerCardFormat, format);
    }

    @Override
    public void sendPendingDocument(DataRecord document) throws ExportException {
        // The document is sent with mmBlockDocumentToEdit, and the answer is dropped.
        connection.call(PosCommand.mmBlockDocumentToEdit, document);
    }

    @Override
    public DataRecord exportType1001(DataRecord part) throws ExportException {
        // Each numbered export method sends its part with a command of its own and returns the
        // answer.
        return connection.call(PosCommand.sendExternalDelivery, part);
    }

    @Override
    public DataRecord exportType1002(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendInternalDelivery, part);
    }

    @Override
    public DataRecord exportType1003(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendZamowienieWewnetrzne, part);
    }

    @Override
    public DataRecord exportIssueCorrection(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendInternalDeliveryCorrection, part);
    }

    @Override
    public DataRecord exportType1005(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendWaste, part);
    }

    @Override
    public DataRecord exportType1006(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendInventory, part);
    }

    @Override
    public DataRecord exportType1007(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendZwrotDoDostawcy, part);
    }

    @Override
    public DataRecord exportType1008(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendReclamation, part);
    }

    @Override
    public DataRecord exportReceipt(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendObrotOpakowaniami, part);
    }

    @Override
    public DataRecord exportIssue(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendInternalIssue, part);
    }

    @Override
    public DataRecord exportType1012(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendExternalDeliveryCorrection, part);
    }

    @Override
    public DataRecord exportType1013(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendPrzesuniecieTowarowPrzecenionych, part);
    }

    @Override
    public DataRecord exportType1016(DataRecord part) throws ExportException {
        return connection.call(PosCommand.sendExceptionTab, part);
    }

    @Override
    public DataRecord exportFormula(DataRecord formula) throws ExportException {
        // Sends the formula as given, without the Single or Update fields that postFormula and
        // postFormulaUpdate add.
        return connection.call(PosCommand.sendFormula, formula);
    }

    @Override
    public DataRecord exportExternalIssue(DataRecord issue) throws ExportException {
        // Uses the same command as postExternalReleaseDocument.
        return connection.call(PosCommand.sendExternalIssue, issue);
    }

    @Override
    public DataRecord sendLotStore(DataRecord lot) throws ExportException {
        // The answer is returned to the caller as is.
        return connection.call(PosCommand.sendLotStore, lot);
    }
}
