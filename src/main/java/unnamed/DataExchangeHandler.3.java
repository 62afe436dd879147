package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.logging.Level;

/**
 * Runs data exports from the POS and warehouse sources. The export entry points unlock
 * exchangeData in finally, so the locked range pointers are released on every exit that gets past
 * the guard.
 */
class DataExchangeHandler implements ExportJob, ExportTask {

    private final PosDataSource dataSource;
    WarehouseDataSource context = null;
    private boolean cancelled = false;
    private final ExportCallback callback;
    private ExchangeConnection connection;
    private AppLogger logger = null;
    private SettingsStore handler = null;
    private ExchangeData exchangeData;
    private ExportWorker worker = null;

    // region [REGION METHODS]
    private void storeJoinedList(ArrayList<String> list) throws Exception {

        // Joins with ";" and no trailing separator. For example, [a, b, c] gives "a;b;c" and an
        // empty list gives "".
        String valuesString = "";

        for (int i = 0; i < list.size(); i ++) {
            if (i > 0)
                valuesString += ";";
            valuesString += list.get(i);
        }
        
        try{
            handler.setValue(SettingKey.JOINED_VALUES, valuesString);
        }
        catch (Throwable ex) {
            // Any Throwable from the store, including Errors, is rethrown as a checked Exception
            // that keeps the message and cause.
            throw new Exception(ex.getMessage(), ex);
        }
    } // storeJoinedList
    
    /**
     * Keeps the stored list of rule ids with incompletely imported graphics. The ids in
     * removedRules are dropped, the ids in addedRules are appended once each, and the existing
     * order is kept.
     */
    private void updateIncompleteImportedGraphics(LinkedHashSet<Integer> addedRules, LinkedHashSet<Integer> removedRules) {
        
        // With both sets empty the parameter is neither read nor written.
        if ((removedRules.size() == 0) && (addedRules.size() == 0))
            return;
        
        try {
            
            String storedParamValue = dataSource.getParameter(pl.com.galnolix.pos72db.PosParameter.incompletedImportedGraphicsForRule, ParameterScope.GLOBAL.toString());
            
            // A missing parameter is treated as an empty list.
            if (storedParamValue == null)
                storedParamValue = "";
            
            ArrayList<Integer> rulesIds = new ArrayList<>();
            if(!storedParamValue.equalsIgnoreCase("")) {
                String[] split = storedParamValue.split(";");
                // A non-numeric entry throws NumberFormatException. The catch below then ends the
                // method without saving anything.
                for(String s : split)
                    rulesIds.add(Integer.valueOf(s));
            }
            
            for(Integer il : removedRules) {
                // The boxed Integer selects remove(Object), so this removes the first entry equal
                // to the id, not the entry at that index. Removals run before additions, so an id
                // in both sets ends up present and moves to the end of the list.
                rulesIds.remove(il);
            }
            
            for(Integer il : addedRules)
                if (!rulesIds.contains(il))
                    rulesIds.add(il);             
            
            String valuesString = "";
            
            for(Integer il : rulesIds) {
                valuesString += il + ";";
            }
            
            // Drops the trailing separator, so [4, 7] becomes "4;7;" and then "4;7". An empty list
            // stays "".
            if (valuesString.length() > 0)                    
                valuesString = valuesString.substring(0, valuesString.length()-1);
            
            // The parameter is saved only when the joined value differs from the stored one.
            if (!storedParamValue.equalsIgnoreCase(valuesString)) {
                logMessage("[Reguły systemu PC-Loyalty] Rozpoczęcie zapisu informacji o regułach w których nie zaimportowano wszystkich obrazków. Wartość parametru = [" + valuesString + " ].");
                MutableDataRecord value = new MutableDataRecord();
                value.set("pcLoyaltyIncompletedImportedGraphicsForRule", valuesString);
                dataSource.saveParameters(value);
                logMessage("[Reguły systemu PC-Loyalty] Zakończenie zapisu informacji o regułach w których nie zaimportowano wszystkich obrazków.");
            }
        }
        catch(Exception ex) {
            // Errors are printed and swallowed, and the caller is not told that the update failed.
            ex.printStackTrace();
        }
    }
    
    private boolean isSupportedType(final int type) {
        return type == 1 || type == 2 || type == 3 || type == 15
                || type == 14 || type == 17;
    }
    
    @Override
    public boolean isAvailable() throws ExportException {
        return dataSource.isAvailable();
    } // isAvailable
    
    @Override
    public DeviceIterator fetchRecords(DocumentId sourceRecord) throws ExportException {
        // Returns an empty iterator, never null, when there is no callback or its range is not
        // set.
        DeviceIterator result = ColumnMapFactory.fromRecords(new DataRecord[0]);

        if (callback == null)
            return result;

        ExportRange range = callback.getRange();

        if (range.isSet())
            result = dataSource.findRecords(range.getLowerBound(), range.getUpperBound(), null, sourceRecord);
            
        return result;
    }
    
    private boolean collectBarcodeFormats(boolean importCashBox, ArrayList<MutableDataRecord> result) throws ExportException {
        
        // For a cash-box import the result list is left untouched and true is returned. The method
        // returns true on every path.
        if (importCashBox) 
            return true;
        
        if (!dataSource.isCacheLoaded())
            dataSource.loadCache();
        
        // Formats are copied into result only when the cache is still not loaded after the load
        // attempt.
        if (!dataSource.isCacheLoaded()) {
            DeviceIterator barcodeFormats = dataSource.getBarcodeFormats();
            while (barcodeFormats.hasNext()) {
                MutableDataRecord format = new MutableDataRecord();
                DataRecord row = barcodeFormats.next();
                format.set("BarcodeFormatId", row.getId("BarcodeFormatId"));
                
                // BarcodeFormatIdInt is optional and is copied only when the row has it.
                if (row.has("BarcodeFormatIdInt"))
                    format.set("BarcodeFormatIdInt", row.getInteger("BarcodeFormatIdInt"));
                format.set("IsDeleted", row.getBoolean("IsDeleted"));
                format.set("IsReadOnly", row.getBoolean("IsReadOnly"));
                format.set("Name", row.getString("Name"));
                format.set("Prefix", row.getString("Prefix"));
                format.set("NumberLength", row.getInteger("NumberLength"));
                format.set("PluGroupIdentifier", row.getInteger("PluGroupIdentifier"));
                format.set("PriceVerifier", row.getInteger("PriceVerifier"));
                format.set("BarcodeFormatExtId", row.getString("BarcodeFormatExtId"));
                // Dodawanie rozkazów dotyczących interpretacji towarów ważonych
                format.set("WeighedInterpretation", row.getInteger("WeighedInterpretation"));
                format.set("WeighedPrecision", row.getInteger("WeighedPrecision"));
                result.add(format);
            }

            barcodeFormats.close();
        }
        
        return true;
    }
    
    private DataRecord applyDefaultBarcode(ArrayList<MutableDataRecord> barcodeFormatsDatabase, DataRecord good) {
        
        if (good.has("DefaultBarcode")) {
            
            String barcode = good.getString("DefaultBarcode");
            
            // A barcode that already contains "?" counts as already padded and is returned
            // untouched. This makes a repeated call a no-op.
            if (barcode.contains("?"))
                return good;
            
            boolean found = false;
            
            for (MutableDataRecord format : barcodeFormatsDatabase) {
                
                // The expected barcode length is NumberLength + 1 plus the two prefix characters.
                // For example, NumberLength 9 matches only 12-character barcodes.
                int numberLength = format.getInteger("NumberLength") + 1;
                
                if (barcode.length() == numberLength + 2) {
                
                    // The first format whose two-character Prefix matches wins, and later formats
                    // are not checked.
                    if (format.getString("Prefix").equals(barcode.substring(0, 2))) {
    
                        // The barcode is padded with "?" up to 13 characters. A 12-character code
                        // gets one "?" and an 8-character code gets five.
                        while (barcode.length() < 13)
                            barcode += "?";
                        
                        found = true;
                        
                        break;
                    }
                }
            }
            
            if (found) {
                // This cast assumes that a good with a matching default barcode is a
                // MutableDataRecord. Any other record type throws ClassCastException.
                MutableDataRecord goodToUpdate = (MutableDataRecord)good;
                RecordArray barcodesToUpdate = goodToUpdate.getArray("Barcodes");
                ArrayValue newBarcodes = new ArrayValue(ColumnType.STRUCT);
                
                // Every barcode row is copied into the new array, and only rows flagged IsDefault
                // get the padded code. The record passed in is modified in place and returned.
                for (int j = 0; j < barcodesToUpdate.size(); j ++) {
                    MutableDataRecord row = (MutableDataRecord)barcodesToUpdate.get(j);

                    if (row.getBoolean("IsDefault"))
                        row.set("Code", barcode);

                    newBarcodes.add(row);
                }
                
                goodToUpdate.set("DefaultBarcode", barcode);
                goodToUpdate.set("Barcodes", newBarcodes);
                
                return goodToUpdate;
            }
        }
        
        return good;
    }
    
    @Override
    public void runDataExport(ExportHandler handler) throws ExportException {
        
        String position = "";
        
        // When there is no context or the job is cancelled, the method returns before the try. The
        // finally block does not run, so exchangeData is not unlocked here.
        if (context == null || cancelled)
            return;
        
        try {
            
            if (handler.hasStockDocumentsRequest()) {

                DataRecord command = handler.getStockDocumentsRequest();

                // The stock document request needs "timeFrom". When it is present, "timeUntil" is
                // read as well.
                if (command.has("timeFrom")) {

                    position = "Eksport danych o dokumentach magazynowych wg czasu, od: "
                        + ChangeSetFactory.fromDate(command.getTimestamp("timeFrom")).format("yyyyMMdd HHmm")
                        + " do: "
                        + ChangeSetFactory.fromDate(command.getTimestamp("timeUntil")).format("yyyyMMdd HHmm");

                    ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getTimestamp("timeFrom"));
                    ChangeSet timeUntil = ChangeSetFactory.fromDate(command.getTimestamp("timeUntil"));
                    DeviceIterator iter = context.getStockDocuments(timeFrom, timeUntil);
                    exportStockDocuments(iter, handler, position);
                }
            }
            
            if (handler.hasLotsRequest()) {
                
                ChangeSet timeUntil = handler.getLotsTimeUntil();
                
                position = "Eksport danych o nowych partiach towaru.";
                
                // New lots are sent before any lot settlements.
                sendLotStores(context.getNewLots(timeUntil), handler, position);
                
                // Kolejne żądania rozliczeń partii są eksportowane, dopóki w wyniku zgłaszany jest brakujący dokument
                while (true) {

                    DataRecord command = handler.nextLotSettlementsRequest();

                    if (command.has("timeFrom")) {

                        ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getTimestamp("timeFrom"));

                        position = "Eksport danych o rozliczeniach partii towaru wg czasu, od: " + timeFrom + " do: " + timeUntil;

                        if (!sendLotClears(context.getLotSettlements(timeFrom, timeUntil), handler, position).has("BrakujacyDokument"))
                            break;
                    }
                }
            }
            
        }
        catch (ExportException ex) {
            // ExportException is logged with the current stage and rethrown unchanged. Other
            // unchecked exceptions pass through without logging, but the finally block still
            // unlocks.
            logger.log(Level.SEVERE, "Nie można wykonać polecenia : " + position, ex);
            throw ex;
        }
            
        catch (MissingFieldException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            // A missing field in a command is reported to the caller as an ExportException.
            throw new ExportException("[TDataExchangeEngine:requestDataExport] " + ex.getMessage(), ex);
        }
        finally  {
            // Odblokowuje wskaźniki nowego zakresu informacji
            if (exchangeData != null)
                exchangeData.unlock();
        }   
            
    } // runDataExport
    
    @Override
    public void releaseExport(ExportHandler handler) {
        
        // The same guard as in runDataExport. With no context or after cancellation, the lock is
        // left as it is.
        if (context == null || cancelled)
            return;        
        
        // Odblokowuje wskaźniki nowego zakresu informacji
        if (exchangeData != null)
            exchangeData.unlock();        
        
    } // releaseExport

    @Override
    public void handleExportRequest(DocumentSink sink, Integer posNumber) throws ExportException {

        String position = "";
        
        try {
            
            // Eksport danych o klientach
            if (sink.isCustomersRequested()) {

                DataRecord command = sink.getCustomersRequest();

                boolean exportNewCardsOnly = command.getBoolean("CustomerAdded");
                boolean exportChangedCardsOnly = command.getBoolean("CustomerUpdated");

                String fmt = "Eksport danych o %s%s kontrahentach:";
                // With both flags set this gives "Eksport danych o [nowych][zmodyfikowanych]
                // kontrahentach:", and with neither set both slots are empty.
                fmt = String.format(fmt, exportNewCardsOnly ? "[nowych]" : "", exportChangedCardsOnly ? "[zmodyfikowanych]" : "");

                DeviceIterator iter = dataSource.getCustomers(exportNewCardsOnly, exportChangedCardsOnly, true);
                exportCustomers(iter, sink, fmt, null);
            }

            // Eksport danych o indeksach (produktach).
            if (sink.isProductsRequested()) {
                DeviceIterator iter = dataSource.getNewProducts();
                exportNewProducts(iter, sink, null);
            }

            // Eksport danych o operatorach.
            if (sink.isOperatorsRequested()) {
                DeviceIterator iter = dataSource.getNewOperators();
                exportNewOperators(iter, sink);
            }

            // Eksport danych o raportach fiskalnych.
            if (sink.isFiscalReportRequested()) {
                sink.getFiscalReportRequest();
                // The fiscal report request is read and then always rejected. The exception stops
                // every later section and skips sink.finish().
                throw new ExportException("[TDataExchangeEngine:requestDataExport] brak dostepu do funkcji saveFiscalReport()");
            }

            if (sink.isDayDataRequested()) {
                // Day data is always requested with a null day.
                String today = null;
                DeviceIterator iter = dataSource.getDayData(today);
                sink.sendDayData(iter);
            }

            // Eksport danych o dokumentach.
            if (sink.isDocumentsRequested()) {

                DataRecord command = sink.getDocumentsRequest();

                ArrayList<Integer> documentTypes = extractDocumentTypes(command);

                if (command.has("timeFrom")) {

                    // A customer external id selects the per-customer query. Otherwise documents
                    // are selected by time only.
                    if (command.has("customerExternalId")) {
                        String commandid = command.getString("customerExternalId");
                        position += "Eksport danych o dokumentach wg kodu klienta: " + commandid;

                        position = buildDocumentsMessage(position, documentTypes);

                        ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getTimestamp("timeFrom"));
                        ChangeSet timeUntil = ChangeSetFactory.fromDate(command.getTimestamp("timeUntil"));
                        String customerCard = command.getString("customerCard");
                        String customerExternalId = command.getString("customerExternalId");
                        DeviceIterator iter = dataSource.getDocumentsByCustomer(customerCard, customerExternalId, posNumber, documentTypes, timeFrom, timeUntil,
                                isDocumentEligible(command));
                        exportDocuments(iter, sink, position);

                    }
                    else {
                        position += "Eksport danych o dokumentach wg czasu, od: "
                            + ChangeSetFactory.fromDate(command.getTimestamp("timeFrom")).format("yyyy-MM-dd HH:mm:ss")
                            + " do: "
                            + ChangeSetFactory.fromDate(command.getTimestamp("timeUntil")).format("yyyy-MM-dd HH:mm:ss");

                        position = buildDocumentsMessage(position, documentTypes);

                        ChangeSet timeFrom = ChangeSetFactory.fromDate(command.getTimestamp("timeFrom"));
                        ChangeSet timeUntil = ChangeSetFactory.fromDate(command.getTimestamp("timeUntil"));
                        DeviceIterator iter = dataSource.getDocumentsByTime(posNumber, documentTypes, timeFrom, timeUntil, isDocumentEligible(command));

                        exportDocuments(iter, sink, position);
                    }
                }

                // A command carrying both "timeFrom" and "sysNoFrom" runs both branches, so its
                // documents can be exported twice.
                if ( command.has("sysNoFrom")) {

                    if (!command.has("customerCard")) {

                        Integer sysNoFrom = command.getInteger("sysNoFrom");
                        Integer sysNoUntil = command.getInteger("sysNoUntil");

                        // A sysNoUntil below 1 means no upper bound and is passed on as null. For
                        // example, 0 gives an open range starting at sysNoFrom.
                        if(sysNoUntil.intValue() < 1)
                            sysNoUntil = null;

                        ChangeSet execFrom = null;
                        if ((command.has("lastUpdateFrom")))
                            execFrom = RecordDates.getChangeSet(command, "lastUpdateFrom");

                        ChangeSet execUntil = null;
                        if ((command.has("lastUpdateUntil")))
                            execUntil = RecordDates.getChangeSet(command, "lastUpdateUntil");

                        position = buildDocumentsExportMessage(sysNoFrom, sysNoUntil, execFrom, execUntil, posNumber);

                        position = buildDocumentsMessage(position, documentTypes);

                        // Jeżeli istnieje system obsługi zakresu eksportu (jest obiekt ExchangeData), to zapamiętuje pierwszy dokument
                        // od którego eksportujemy
                        if (exchangeData != null && sysNoFrom > 0)
                            exchangeData.setFirstDocument(sysNoFrom);

                        DeviceIterator iter = dataSource.getDocumentsBySysNo(posNumber, documentTypes, sysNoFrom, sysNoUntil, execFrom, execUntil);

                        exportDocuments(iter, sink, position);
                    }
                    else {
                        String customerCard = command.getString("customerCard");
                        Integer sysNoFrom = command.getInteger("sysNoFrom");
                        Integer sysNoUntil = command.getInteger("sysNoUntil");

                        System.out.println("Od numeru: " + sysNoFrom);
                        System.out.println("Do numeru: " + sysNoUntil);

                        position += "Eksport danych o dokumentach wg numeru systemowego, od: " + sysNoFrom.toString() + " i kodu klienta: " + customerCard;

                        position = buildDocumentsMessage(position, documentTypes);

                        // The customer query by system number passes an empty external id and uses
                        // only the card.
                        DeviceIterator iter = dataSource.getCustomerDocumentsBySysNo(customerCard, "", posNumber, documentTypes, sysNoFrom, sysNoUntil);

                        exportDocuments(iter, sink, position);
                    }
                }
            }

            // Cashier clearings and cash collections share one request and one export pass.
            if (sink.isCashierClearingsRequested() || sink.isCashCollectionsRequested()) {

                position = "" + "Eksport danych o rozliczeniu zmian i odbiorach wg ";
                DataRecord command = sink.getCashierClearingsRequest();

                // Parametry nieobecne w poleceniu pozostają nullem
                Integer sysNoFrom = command.has("CcSysNoFrom") ? command.getInteger("CcSysNoFrom") : null;
                Integer sysNoUntil = command.has("CcSysNoUntil") ? command.getInteger("CcSysNoUntil") : null;
                ChangeSet timeFrom = command.has("CcTimeFrom") ? ChangeSetFactory.fromDate(command
                    .getTimestamp("CcTimeFrom")) : null;
                ChangeSet timeUntil = command.has("CcTimeUntil") ? ChangeSetFactory.fromDate(command
                    .getTimestamp("CcTimeUntil")) : null;

                // At least one of the four bounds is required. Any missing bound stays null and
                // leaves that side open.
                if ((sysNoFrom == null) && (sysNoUntil == null) && (timeFrom == null) && (timeUntil == null))
                    throw new ExportException("Nie podano żadnego parametru wywołania eksportu dokumentów rozliczenia zmiany kasjera");

                DeviceIterator iter = dataSource.getCashierClearings(sysNoFrom, sysNoUntil, timeFrom, timeUntil);

                if (sysNoFrom != null)
                    position += ", numeru ccid od: " + sysNoFrom;
                if (sysNoUntil != null)
                    position += ", numeru ccid do: " + sysNoUntil;
                if (timeFrom != null)
                    position += ", czasu modyfikacji od: " + timeFrom.format("dd.MM.yyyy HH:mm:ss.SSS");
                if (timeUntil != null)
                    position += ", numeru modyfikacji do: " + timeUntil.format("dd.MM.yyyy HH:mm:ss.SSS");

                // Jeżeli istnieje system obsługi zakresu eksportu (jest obiekt ExchangeData), to zapamiętuje pierwszy dokument
                // od którego eksportujemy
                if (exchangeData != null && sysNoFrom != null && sysNoFrom > 0)
                    exchangeData.setFirstCashierClearing(sysNoFrom);

                exportCashierClearings(iter, sink, position);
            }

            if (sink.isDailyReportsRequested()) {

                position = "";

                DataRecord command = sink.getDailyReportsRequest();

                DeviceIterator iter = null;

                // A report date selects export by date, with a missing stop date meaning up to
                // now. Otherwise the range comes from the FrDailySysNo fields.
                if (command.has("ReportDateStart") == true) {
                    ChangeSet startExportAt = RecordDates.getChangeSet(command, "ReportDateStart");
                    ChangeSet stopExportAt;
                    stopExportAt = null;

                    if (command.has("ReportDateStop"))
                        stopExportAt = RecordDates.getChangeSet(command, "ReportDateStop");

                    iter = dataSource.getDailyReportsByDate(posNumber, startExportAt, stopExportAt);

                    StringBuilder pos = new StringBuilder();

                    pos.append("Eksport raportów dobowych  wg daty ReportDate, od ");
                    pos.append(startExportAt.format("dd.MM.yyyy HH:mm:ss.SSS"));
                    pos.append(" do ");
                    pos.append(stopExportAt != null ? stopExportAt.format("dd.MM.yyyy HH:mm:ss.SSS") : " teraz");
                    if (posNumber != null)
                        pos.append(" dla drukarki o identyfikatorze " + posNumber.toString());

                    position = pos.toString();
                }
                else {
                    Integer startExportAt = command.getInteger("FrDailySysNoFrom");
                    Integer stopExportAt = command.getInteger("FrDailySysNoUntil");

                    iter = dataSource.getDailyReportsByNumber(posNumber, startExportAt, stopExportAt);

                    position += (posNumber == null) ? "Eksport raportów dobowych  wg numeru FiscalReportId , od: " + startExportAt :
                                                      "Eksport raportów dobowych  wg numeru FiscalReportId , od: " + startExportAt +
                                                          " dla drukarki o identyfikatorze " + posNumber.toString();
                    // Jeżeli istnieje system obsługi zakresu eksportu (jest obiekt ExchangeData), to zapamiętuje pierwszy dokument
                    // od którego eksportujemy
                    if (exchangeData != null && startExportAt > 0)
                        exchangeData.setFirstDailyReport(startExportAt);
                }

                int numberOfExportedItems = 0;
                Stopwatch exportTime = ChangeSetFactory.createStopwatch();
                exportTime.start();

                try {
                    while (iter.hasNext()) {
                        DataRecord row = iter.next();
                        DocumentId id = row.getId("frid");
                        DataRecord fixRecord = dataSource.getDailyReport(id);
                        DataRecord update = sink.sendDailyReport(fixRecord);
                        // The daily report is written back only when the receiver returns an
                        // update with FiscalReportComplete set to true.
                        if (update != null && update.getBoolean("FiscalReportComplete") == true)
                            dataSource.updateDailyReport(id, update);
                        forwardEvent(ExportStep.FiscalReport);
                        numberOfExportedItems++;
                    }
                }
                finally {
                    // The iterator is closed even when sending or updating a report fails.
                    iter.close();
                }

                exportTime.stop();

                if (numberOfExportedItems > 0) {
                    String exportTimeMessage = "Wyeksportowano raportów dobowych: " +
                                numberOfExportedItems +
                                " w czasie " +
                                formatDuration(exportTime.getElapsed()) +
                                " sek." +
                                formatAverageDuration(exportTime.getElapsed(), numberOfExportedItems);

                    logger.log(Level.INFO, position + " " + exportTimeMessage);
                }

            }

            if (sink.isMonitoringRequested()) {

                // Monitoring failures are logged with the current stage and swallowed, so the RCP
                // section and sink.finish() still run.
                try {

                    position = "Eksport definicji typów monitoringu: LogTypeDef";
                    DeviceIterator iter = dataSource.getLogTypeDefs(true);
                    exportMonitoringEvents(iter, sink, 1, null);

                    position = "Eksport zdarzeń monitoringu: LogOperation";

                    // One modifications map is shared by the LogOperation export and both
                    // value-change exports, so later calls see what earlier ones stored.
                    HashMap modifications = new HashMap<>();
                    iter = dataSource.getLogOperations(true, true);
                    exportMonitoringEvents(iter, sink, 2, modifications);

                    DeviceIterator[] iters = dataSource.getLogValueChanges(true);

                    position = "Eksport zdarzeń monitoringu: LogValChangeNum";

                    exportMonitoringEvents(iters[0], sink, 3, modifications);

                    position = "Eksport zdarzeń monitoringu: LogValChangeTxt";
                    exportMonitoringEvents(iters[1], sink, 3, modifications);

                    position = "";

                }
                catch (Throwable ex) {
                    logger.log(Level.SEVERE, "Nie można wykonać polecenia : " + position, ex);
                }
            }

            if (sink.isRcpEventsRequested()) {

                position = "";

                DataRecord command = sink.getRcpEventsRequest();

                DeviceIterator iter = null;

                if (command.has("RcpDateStart") == true) {
                    ChangeSet startExportAt = RecordDates.getChangeSet(command, "RcpDateStart");

                    // Zwraca obiekt DeviceIterator
                    iter = dataSource.getRcpEvents(posNumber, startExportAt);

                    StringBuilder pos = new StringBuilder();

                    pos.append("Eksport zdarzeń RCP  wg czasu od ");
                    pos.append(startExportAt.format("dd.MM.yyyy HH:mm:ss.SSS"));
                    if (posNumber != null)
                        pos.append(" dla drukarki o identyfikatorze " + posNumber.toString());

                    position = pos.toString();
                }

                int numberOfExportedItems = 0;
                Stopwatch exportTime = ChangeSetFactory.createStopwatch();
                exportTime.start();

                // Without "RcpDateStart" no iterator is created. Nothing is sent, and the zero
                // count suppresses the log line.
                if (iter != null) {

                    try {
                        while (iter.hasNext()) {
                            DataRecord row = iter.next();

                            MutableDataRecord sourceEvent = new MutableDataRecord();
                            sourceEvent.set("PosId", row.getInteger("PosNumber"));
                            // EventId is read as a long and narrowed with toInt before being sent
                            // and used as a key.
                            sourceEvent.set("EventId", Integer.valueOf(ColumnMapFactory.toInt(row.getLong("EventId"))));
                            sourceEvent.set("EventTime", row.getTimestamp("EventTime"));
                            sourceEvent.set("OperatorExtId", row.getString("OperatorExtId"));
                            sourceEvent.set("Type", row.getInteger("Type"));
                            sourceEvent.set("OpenDrawer", row.getInteger("OpenDrawer"));
                            sourceEvent.set("LastUpdate", row.getTimestamp("LastUpdate"));

                            DataRecord documentEvent = sink.sendRcpEvent(sourceEvent);

                            // The RCP event is updated locally only when the receiver returned an
                            // ExtDokId for it.
                            if (documentEvent != null && documentEvent.has("ExtDokId")) {
                                MutableDataRecord update = new MutableDataRecord();
                                update.set("PosId", Integer.valueOf(ColumnMapFactory.toInt(row.getInteger("PosId"))));
                                update.set("EventId", Integer.valueOf(ColumnMapFactory.toInt(row.getLong("EventId"))));
                                update.set("ExtDokId", documentEvent.getString("ExtDokId"));

                                dataSource.updateRcpEvent(update);
                            }
                            forwardEvent(ExportStep.RcpEvent);
                            numberOfExportedItems++;

                        }
                    }
                    finally {
                        iter.close();
                    }
                }


                exportTime.stop();

                if (numberOfExportedItems > 0) {
                    String exportTimeMessage = "Wyeksportowano zdarzeń RCP: " +
                                numberOfExportedItems +
                                " w czasie " +
                                formatDuration(exportTime.getElapsed()) +
                                " sek." +
                                formatAverageDuration(exportTime.getElapsed(), numberOfExportedItems);

                    logger.log(Level.INFO, position + " " + exportTimeMessage);
                }
            }

            // finish() is reached only when every requested section succeeded.
            sink.finish();

        }
        catch (Exception e) {
            // Every exception is logged and wrapped, including the ExportExceptions thrown above.
            // Those messages therefore get the prefix added in front of their own text.
            logger.log(Level.SEVERE, "Nie można wykonać polecenia : " + position, e);
            throw new ExportException("[TDataExchangeEngine:requestDataExport] " + e.getMessage(), e);
        }
        finally  {
            // Odblokowuje wskaźniki nowego zakresu informacji
            if (exchangeData != null)
                exchangeData.unlock();
        }
        
    } // handleExportRequest

    // endregion
    
}
