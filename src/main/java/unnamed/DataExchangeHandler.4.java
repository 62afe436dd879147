package unnamed;

import java.util.logging.Level;

/**
 * Export data handler
 */
class DataExchangeHandler implements ExportJob, ExportTask {

    private final DocumentRepository dataSource;
    private ExportContext context2;
    private AppLogger logger = null;
    private ExchangeSession exchangeData;
    private ProgressMonitor progress = null;

    @Override
    public void initDatabase(DocumentSink documentSink) throws ExportException {
        String step = "";
        try {
            if (progress != null) {
                progress.setStatus("Inicjacja jednostek miary");
            }
            // Each unit name is sent to the sink, and the ExternalId it returns is stored against
            // the local UnitNameId. The later loops follow the same round trip for their own ids.
            DeviceIterator deviceCursor = dataSource.getUnitNames();
            while (deviceCursor.hasNext()) {
                DataRecord unitName = documentSink.initUnitName(deviceCursor.next());
                Integer rid = unitName.getInteger("UnitNameId");
                String extId = unitName.getString("ExternalId");
                dataSource.setUnitNameExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.setStatus("Inicjacja stawek vat");
            }
            deviceCursor = dataSource.getVatRates();
            while (deviceCursor.hasNext()) {
                DataRecord vatRate = documentSink.initVatRate(deviceCursor.next());
                Integer rid = vatRate.getInteger("VatRateId");
                String extId = vatRate.getString("ExternalId");
                dataSource.setVatRateExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.setStatus("Inicjacja asortyment\u00f3w");
            }
            int idx = 0;
            deviceCursor = dataSource.getProductGroups();
            while (deviceCursor.hasNext()) {
                DataRecord productGroup = documentSink.initProductGroup(deviceCursor.next());
                Integer rid = productGroup.getInteger("GroupId");
                String extId = productGroup.getString("ExternalId");
                dataSource.setProductGroupExternalId(rid, extId);

                idx++;
                // Progress moves only in steps of 50 groups. With 130 groups it shows 50, then
                // 100, and is then reset to 0.
                if (idx % 50 == 0) {
                    if (progress != null) {
                        progress.setValue(ProgressField.COUNT, idx);
                    }
                }
            }
            deviceCursor.close();

            // The count is reset so the next step starts from zero instead of the group total.
            if (progress != null) {
                progress.setValue(ProgressField.COUNT, 0);
            }

            if (progress != null) {
                progress.setStatus("Inicjacja drzewa asortyment\u00f3w");
            }
            int n = 0;

            // the group tree is sent in batches of about 100 entries
            ArrayValue filterItems = new ArrayValue(ColumnType.STRUCT);
            deviceCursor = dataSource.getProductGroupTree();
            while (deviceCursor.hasNext()) {
                DataRecord productGroupTree = deviceCursor.next();

                // The batch is flushed before the current row is added and only once it already
                // holds more than 100 entries, so each full batch carries 101 entries: rows 1 to
                // 101 are collected, and row 102 triggers the send and starts the next batch.
                if (filterItems.size() > 100) {
                    MutableDataRecord pgItemsRequest = new MutableDataRecord();
                    pgItemsRequest.putArray("ProductGroupTree", filterItems);

                    documentSink.initProductGroupTree(pgItemsRequest);
                    filterItems = new ArrayValue(ColumnType.STRUCT);

                    if (progress != null) {
                        progress.setValue(ProgressField.COUNT, n);
                    }
                }

                MutableDataRecord filterItem = new MutableDataRecord();
                // Links with a null or empty group id on either side are not sent, but still count
                // towards n, so the progress shows rows read rather than links sent.
                if (productGroupTree.getValue("GroupExtId") == null || productGroupTree.getValue("ChildGroupExtId") == null) {
                } else {
                    String groupExtId = productGroupTree.getString("GroupExtId");
                    String childgroupExtId = productGroupTree.getString("ChildGroupExtId");
                    if (groupExtId.length() > 0 && childgroupExtId.length() > 0) {
                        filterItem.putString("GroupExtId", productGroupTree.getString("GroupExtId"));
                        filterItem.putString("ChildGroupExtId", productGroupTree.getString("ChildGroupExtId"));
                        filterItems.add(filterItem);
                    }
                }

                n++;
            }

            deviceCursor.close();

            // The last partial batch is sent here, and no call is made when the tree yields no
            // usable links.
            if (filterItems.size() > 0) {
                MutableDataRecord pgItemsRequest = new MutableDataRecord();
                pgItemsRequest.putArray("ProductGroupTree", filterItems);

                documentSink.initProductGroupTree(pgItemsRequest);
            }

            if (progress != null) {
                progress.setValue(ProgressField.COUNT, 0);
            }

            if (progress != null) {
                progress.setStatus("Inicjacja walut");
            }
            deviceCursor = dataSource.getCurrencies();
            while (deviceCursor.hasNext()) {
                DataRecord currency = documentSink.initCurrency(deviceCursor.next());
                Integer rid = currency.getInteger("CurrencyId");
                String extId = currency.getString("ExternalId");
                dataSource.setCurrencyExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.setStatus("Inicjacja form p\u0142atno\u015bci");
            }
            deviceCursor = dataSource.getPaymentForms();
            ArrayValue paymentFormRequests = new ArrayValue(ColumnType.STRUCT);
            while (deviceCursor.hasNext()) {
                DataRecord paymentFormRequest = deviceCursor.next();
                paymentFormRequests.add(paymentFormRequest);
            }
            deviceCursor.close();
            MutableDataRecord requestTab = new MutableDataRecord();
            requestTab.putArray("PaymentFormTab", paymentFormRequests);
            // All payment forms go in one request, and the ids to store are read from the returned
            // PaymentFormTab, not from the records that were sent.
            DataRecord requestDb2Api = documentSink.initPaymentForms(requestTab);
            RecordArray reqTab = requestDb2Api.getArray("PaymentFormTab");
            for (int formIdx = 0; formIdx < reqTab.size(); ++formIdx) {
                DataRecord paymentFormResult = (DataRecord) reqTab.get(formIdx);
                Integer rid = paymentFormResult.getInteger("PaymentFormId");
                String extId = paymentFormResult.getString("ExternalId");
                dataSource.setPaymentFormExternalId(rid, extId);
            }
            if (progress != null) {
                progress.setStatus("Inicjacja format\u00f3w kod\u00f3w wa\u017conych");
            }
            deviceCursor = dataSource.getBarcodeFormats();

            while (deviceCursor.hasNext()) {
                DataRecord barcodeFormat = documentSink.initBarcodeFormat(deviceCursor.next());
                Integer rid = barcodeFormat.getInteger("BarcodeFormatId");
                String extId = barcodeFormat.getString("ExternalId");
                dataSource.setBarcodeFormatExternalId(rid, extId);
            }
            deviceCursor.close();

            if (progress != null) {
                progress.setStatus("Inicjacja poziom\u00f3w rabatowych");
            }
            RecordArray ptItems = dataSource.getDiscountLevels();
            documentSink.initDiscountLevels(ptItems);

            if (progress != null) {
                progress.setStatus("Inicjacja format\u00f3w kart rabatowych");
            }
            RecordArray rabatCards = dataSource.getCardFormats();
            for (int i = 0; i < rabatCards.size(); ++i) {
                DataRecord dbCardInfo = (DataRecord) rabatCards.get(i);
                DataRecord dbCardInfoExtId = documentSink.initCardFormat(dbCardInfo);

                // The local id comes from the record sent, while the external id comes from the
                // sink's reply under CardFormatExtId.
                Integer rid = dbCardInfo.getInteger("CardFormatId");
                String extId = dbCardInfoExtId.getString("CardFormatExtId");
                dataSource.setCardFormatExternalId(rid, extId);

            }

            if (progress != null) {
                progress.setStatus("Inicjacja operator\u00f3w");
            }
            deviceCursor = dataSource.getOperators(false);
            exportNewOperators(deviceCursor, documentSink);

            if (progress != null) {
                progress.setStatus("Inicjacja kontrahent\u00f3w");
                progress.setValue(ProgressField.COUNT, 0);
            }

            deviceCursor = dataSource.getCustomers(true, false, false);
            exportCustomers(deviceCursor, documentSink, "Inicjacja kontrahentow", progress);

            if (progress != null) {
                progress.setStatus("Inicjacja towar\u00f3w");
                progress.setValue(ProgressField.COUNT, 0);
            }

            deviceCursor = dataSource.getProducts();
            exportNewProducts(deviceCursor, documentSink, progress);

            // The sink is committed only after every step above has finished without throwing.
            documentSink.commit();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Nie mo\u017cna wykona\u0107 polecenia : " + step, e);
            throw new ExportException("[TDataExchangeEngine:requestInitDb] " + e.getMessage(), e);
        } finally {
            // The session is released whether initialisation succeeded or failed.
            if (exchangeData != null) {
                exchangeData.release();
            }
        }
    }

    /**
     * Exports every document from the cursor, commits the sink and logs the count and timing. The
     * cursor is always closed, even when an export throws.
     */
    private void exportDocuments(DeviceIterator cursor, ExportHandler documentSink, String taskName) throws ExportException {
        int docNo = 0;

        Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
        stopwatch.start();

        try {
            while (cursor.hasNext()) {
                // exportDocument returns how many documents it exported, and these are summed for
                // the log.
                docNo += exportDocument(cursor.next(), documentSink, true);
            }

            // After the loop hasNext is false, so a normal finish always commits.
            if (cursor.hasNext() == false) {
                documentSink.commit();
            }
        } finally {
            cursor.close();
        }

        stopwatch.stop();

        // Nothing is logged when no document was exported.
        if (docNo > 0) {
            logger.log(Level.INFO, taskName + " Wyeksportowano dokument\u00f3w magazynowych: " + docNo + " w czasie "
                    + formatDuration(stopwatch.getElapsed())
                    + " sek." + formatAverageDuration(stopwatch.getElapsed(), docNo));
        }
    }

}
