package unnamed;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

class DataExchangeHandler implements ExportJob, ExportTask {

	private final DocumentStore docProvider;
	ExportConfirmation confirm = null;
	private boolean active = false;
	private AppLogger logger = null;
	private ExchangeState state = null;

	private String getDocumentChangeName(int updateType) {
		// Only 0 means deletion. Every other value reads as a new document.
		if (updateType == 0) {
			return "Usunięcie dokumentu";
		}
		return "Nowy dokument";
	}

	private DataRecord withUpdateFlag(DataRecord document, int updateType) {

		MutableDataRecord exportInfo = ColumnMapFactory.copyOf(document);
		// The flag tells the sink whether this is a deletion (0) or another kind of change.
		exportInfo.put("IsDocUpdated", updateType);
		
		return exportInfo;
	}
	
	private MutableDataRecord withFormulaInfo(DataRecord document, int updateType, RecordArray ingredients, boolean fromMM) {

		MutableDataRecord exportInfo = ColumnMapFactory.copyOf(document);
		exportInfo.put("IsDocUpdated", updateType);
		exportInfo.put("AutomatyczneRecepturyDoParagonu", ingredients);
		exportInfo.put("IsFromMM", fromMM);

		return exportInfo;
	}

	private DataRecord withCashOnShiftClose(DataRecord document, boolean askForCashOnShiftClose) {

		MutableDataRecord exportInfo = ColumnMapFactory.copyOf(document);
		exportInfo.put("askForCashOnShiftClose", askForCashOnShiftClose);

		return exportInfo;
	}

	private void exportDocuments(DeviceIterator documentCursor, DocumentSink documentExporter, String postLogMessagePrefix)
	throws ExportException, MissingFieldException {
		
		int exportedCount = 0;		
		Stopwatch sw = ChangeSetFactory.createStopwatch();
		sw.start();

		// The map lives for a single batch only, so formulas posted in an earlier call do not
		// count as already exported.
		HashMap<Integer, Integer> exportKeysMap = new HashMap<Integer, Integer>();
		
		try {
			while (documentCursor.hasNext()) {
				
				exportedCount += exportDocument(documentExporter, exportKeysMap, documentCursor.next());
			}
							
			if (!documentCursor.hasNext()) {			
				// Runs only when the loop ended normally. An exception skips finishing the batch
				// and the log, but the cursor is still closed.
				documentExporter.finishBatch();	
			}
			
		} finally {
			documentCursor.close();
		}

		sw.stop();

		// Nothing is logged for an empty cursor.
		if (exportedCount > 0) {
			logger.log(Level.INFO, postLogMessagePrefix + " Wyeksportowano dokumentów: " + exportedCount + 
					" w czasie " + formatSeconds(sw.getElapsed()) + " sek." + formatRate(sw.getElapsed(), exportedCount));
		}
	}

	private int exportDocument(DocumentSink exporter, HashMap<Integer, Integer> exportKeysMap, DataRecord documentRecord) 
	throws ExportException, MissingFieldException {

		// Records without IsDocUpdated are treated as update type 0.
		int updateType = 0;

		if(documentRecord.has("IsDocUpdated")) {
			updateType = documentRecord.getInt("IsDocUpdated");
		}

		Integer type = documentRecord.getInt("type");
		int posted = 0;
		
		switch (type) {
		case 1:				
			case 29:

				{ 

				DocumentId documentId = documentRecord.getId("receiptid");
				DataRecord document = docProvider.loadReceipt(documentId, exporter.getReceiptOptions(), true);
				
				int receiptCount = 0;

				ArrayValue parts = new ArrayValue(ColumnType.STRUCT);
				// The document is reloaded only when at least one formula was posted, because only
				// then did saveExportResult store new data that the document may carry.
				if ((receiptCount = exportSubIngredients(exporter, exportKeysMap, parts, document)) > 0) {
					document = docProvider.loadReceipt(documentId, exporter.getReceiptOptions(), true);
				}
				// The count covers the sub-ingredient formulas. The final ++posted adds the
				// receipt itself, so 2 formulas give 3.
				posted = receiptCount;

				// Gets an empty list of automatic formulas. The created parts are attached
				// separately below.
				MutableDataRecord exportInfo = withFormulaInfo(document, updateType, new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM());
				
				if(parts.size() > 0) {
					
					// The response field name is singular and the document field is plural. Only
					// non-empty lists are added.
					exportInfo.put("PartieUtworzonePrzezReceptury", parts);
				}
				
				exportInfo.put("isFormulaUpdatePrice", exporter.isFormulaUpdatePrice());
				
				DataRecord posids = exporter.postDocument(exportInfo);
				fireDataPosted(ExportStep.Receipt);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
	
				break;
				}
			case 2: 
				// The result of a deleted receipt is not saved, and neither are those of cases 7
				// and 16.
				exporter.postDocument(withUpdateFlag(docProvider.loadReceipt(documentRecord.getId("receiptid"), exporter.getReceiptOptions(), false), updateType));
				fireDataPosted(ExportStep.Deleted_Receipt);
				break;
			case 3: {

				DataRecord posids = exporter.postDocument(withUpdateFlag(docProvider.loadCashDocument(documentRecord.getId("receiptid")), updateType));

				fireDataPosted(ExportStep.PayIn);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			case 4: {

				DataRecord posids = exporter.postDocument(withUpdateFlag(docProvider.loadCashDocument(documentRecord.getId("receiptid")), updateType));

				fireDataPosted(ExportStep.PayOut);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			case 5: {
				
				DataRecord document = docProvider.loadShift(documentRecord.getId("receiptid"));
				DataRecord posids = exporter.postDocument(document);
				fireDataPosted(ExportStep.ShiftStart);
				
				// The shift result is saved only when the response holds ExtDokId. A
				// CashInExtDokId is stored against the source record under the key ExtDokId.
				DocumentId shiftId = document.getId("ShiftId");
				if (posids.has("ExtDokId"))
					docProvider.saveShiftExportResult(shiftId, posids);
				
				if (posids.has("CashInExtDokId")) {
					MutableDataRecord newPosids = new MutableDataRecord();
					newPosids.put("ExtDokId", posids.getString("CashInExtDokId"));
					docProvider.saveExportResult(documentRecord.getId("receiptid"), newPosids);
				}
				break;
			} 
			case 6: {

				DataRecord document = docProvider.loadShift(documentRecord.getId("receiptid"));

				boolean askForCashOnShiftClose = false;

				// Without a configuration instance the flag stays false.
				if (AppConfig.getInstance() != null) {
					askForCashOnShiftClose = AppConfig.getSettings().isAskForCashOnShiftClose();
				}

				DataRecord posids = exporter.postDocument(withCashOnShiftClose(document, 
						askForCashOnShiftClose));
				fireDataPosted(ExportStep.ShiftStop);

				if (posids.has("ExtDokId"))
					docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			case 7:

				exporter.postReceiptInfo(docProvider.loadReceipt(documentRecord.getId("receiptid"), exporter.getReceiptOptions(), false));
				break;

			
			case 8: {

				DataRecord posids = exporter.postRefund(docProvider.loadRefund(documentRecord.getId("receiptid")));
				fireDataPosted(ExportStep.Refund);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			case 9: {

				DataRecord posids = exporter.postInvoice(docProvider.loadInvoice(documentRecord.getId("receiptid")));
				fireDataPosted(ExportStep.Invoice);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			case 10: {

				// a formula already exported as a sub-ingredient in this batch is sent as an update
				if (!exportKeysMap.containsKey(PosCacheFactory.getInstance().splitId(documentRecord.getId("receiptid"))[1])) {
								
					DataRecord posids = exporter.postFormula(docProvider.loadFormula(documentRecord.getId("receiptid"), 
							true, true), true);
					fireDataPosted(ExportStep.Formula);
					docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				} else {

					// An update's result is not saved, so the export result stored when the
					// formula went out as a sub-ingredient is kept.
					exporter.postFormulaUpdate(docProvider.loadFormula(documentRecord.getId("receiptid"), true, 
							true));
				}
				break;
			}
			
			case 11: {
				
				DataRecord posids = exporter.postFormulaCorrection(docProvider.loadFormula(documentRecord.getId("receiptid"), false,
						false));
				fireDataPosted(ExportStep.Formula_Correction);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			case 12: {

				
				DataRecord posids = exporter.postRefundInvoice(docProvider.loadRefundInvoice(documentRecord.getId("receiptid")));
				fireDataPosted(ExportStep.RefundInvoice);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}

			
			case 13: 
			case 14: {

				int receiptCount = 0;

				ArrayValue parts = new ArrayValue(ColumnType.STRUCT);
				DataRecord document = docProvider.loadExternalRelease(documentRecord.getId("receiptid"));
				
				// Any non-null CustomerInfo aborts the export before any sub-ingredient formula is
				// posted.
				checkCustomerExported(document);
				
				if ((receiptCount = exportSubIngredients(exporter, exportKeysMap, parts, document)) > 0) {
					document = docProvider.loadExternalRelease(documentRecord.getId("receiptid"));
				}
				posted = receiptCount;

				MutableDataRecord exportInfo = withFormulaInfo(document, updateType, new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM());
				
				if(parts.size() > 0) {
	
					exportInfo.put("PartieUtworzonePrzezReceptury", parts);
				}
				
				exportInfo.put("isFormulaUpdatePrice", exporter.isFormulaUpdatePrice());
								
				DataRecord posids = exporter.postExternalRelease(exportInfo);

				if (type.intValue() == 13) {
					fireDataPosted(ExportStep.RecepitExternalRelease);
					
				} else if (type.intValue() == 14) {
					fireDataPosted(ExportStep.ExternalRelease);
				}

				docProvider.saveExportResult(documentRecord.getId("receiptid"), posids);
				break;
			}
			
			case 15: { 

				int receiptCount = 0;

				DataRecord document = docProvider.loadDomesticRelease(documentRecord.getId("receiptid"));
				ArrayValue parts = new ArrayValue(ColumnType.STRUCT);
				
				if ((receiptCount = exportSubIngredients(exporter, exportKeysMap, parts, document)) > 0) {
					document = docProvider.loadDomesticRelease(documentRecord.getId("receiptid"));
				}
				// Uses +=, which here gives the same result as plain assignment because posted is
				// still 0.
				posted += receiptCount;
				
				MutableDataRecord exportInfo = withFormulaInfo(document, updateType, new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM());
				
				if(parts.size() > 0) {
					
					exportInfo.put("PartieUtworzonePrzezReceptury", parts);
				}
				
				exportInfo.put("isFormulaUpdatePrice", exporter.isFormulaUpdatePrice());
				
				DataRecord infoRecord = exporter.postDomesticRelease(exportInfo);
				fireDataPosted(ExportStep.DomesticRelease);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
			
			
			case 16: {

				exporter.postVignetteDocument(docProvider.loadVignetteDocument(documentRecord.getId("receiptid")));

				fireDataPosted(ExportStep.VignetteDocument);

				break;
			}
			
			case 17: {

				DataRecord infoRecord = exporter.postDocument(docProvider.loadReceipt(documentRecord.getId("receiptid"), 
						exporter.getReceiptOptions(), false));
				fireDataPosted(ExportStep.Receipt);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
			
			case 18: {

				DataRecord infoRecord = exporter.postDocument(docProvider.loadReceipt(documentRecord.getId("receiptid"), 
						exporter.getReceiptOptions(), false));
				fireDataPosted(ExportStep.Receipt);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
								
				break;
			}
			
			case 20: {
	
				DataRecord infoRecord = exporter.postDocument(withFormulaInfo(docProvider.loadReceipt(documentRecord.getId("receiptid"),
						exporter.getReceiptOptions(), true), updateType, 
						new ArrayValue(ColumnType.STRUCT), MainApplication.isFromMM()));
				
				fireDataPosted(ExportStep.Receipt);				
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}

			case 21: {	

				DataRecord infoRecord = exporter.postDocument(docProvider.loadCashDocument(documentRecord.getId("receiptid")));				
				fireDataPosted(ExportStep.SafeOpen);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
							
			case 22:  {
				
				DataRecord infoRecord = exporter.postDocument(docProvider.loadCashDocument(documentRecord.getId("receiptid")));				
				fireDataPosted(ExportStep.SafeClose);	
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}
			
			case 23: {

				DataRecord infoRecord = exporter.postDocument(docProvider.loadCashDocument(documentRecord.getId("receiptid")));				
				fireDataPosted(ExportStep.SafePayIn);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}

			case 24: {

				DataRecord infoRecord = exporter.postDocument(docProvider.loadCashDocument(documentRecord.getId("receiptid")));				
				fireDataPosted(ExportStep.SafePayOut);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
				break;
			}

			case 25: {
		
				DataRecord infoRecord = exporter.postDocument(docProvider.loadCashDocument(documentRecord.getId("receiptid")));				
				fireDataPosted(ExportStep.SafeAccpetation);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);

				break;
			}

			case 26: {

				DataRecord infoRecord = exporter.postDocument(docProvider.loadCashDocument(documentRecord.getId("receiptid")));				
				fireDataPosted(ExportStep.SafeRelease);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);

				break;
			}

			case 27: {
	
				DataRecord infoRecord = exporter.postDocument(docProvider.loadCashDocument(documentRecord.getId("receiptid")));				
				fireDataPosted(ExportStep.SafeInventory);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), infoRecord);
	
				break;
			}

			case 31:{
				
				DocumentId receiptId = documentRecord.getId("receiptid");
				DataRecord invoice = docProvider.loadTradeDocument(receiptId);
				logger.log(Level.INFO, "Eksport dokumentu Faktury VAT o identyfikatorze wewnętrznym: " + receiptId.toString());
				DataRecord res = exporter.postVatInvoice(invoice);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), res);
				// Marked exported after the result is saved. The order later relies on the same
				// pattern.
				docProvider.markExported(receiptId);
				fireDataPosted(ExportStep.Invoice);
							
				break;
			}
			
			case 33: {
				
				DocumentId receiptId = documentRecord.getId("receiptid");
				
				boolean last = false;
				
				// -2 means that no part of the order has been sent yet
				int lastSentPart = docProvider.getLastSentPart(receiptId);
				// Resumes after the last confirmed part, so a value of 4 sends parts from 5
				// onward. A fresh order starts at part 0.
				int partNo = lastSentPart == -2 ? 0 : ++lastSentPart;
				
				while (!last) {
					DataRecord order = docProvider.loadOrderPart(receiptId, partNo, false);
					
					DataRecord res = exporter.postCustomerOrder(order);
					// An abort returns at once and counts the order as posted. It is not marked
					// exported and its last sent part is not reset.
					if (res.has("Abort") && res.getBoolean("Abort")) {
						
						return ++posted;
					}
					
					// The remote id is logged once per order, taken from the response if it has
					// one, otherwise from the local order.
					if (partNo == 0) {
						String extDocId = "";
						if (res.has("docid"))
							extDocId = res.getString("docid");
						else 
							extDocId = order.getString("docid");
						
						logger.log(Level.INFO, "Eksport dokumentu " + "zamówienie od odbiorcy" + " | " + 
								"Operacja: " + " | " + 
								"Identyfikator w bazie lokalnej: " + receiptId + " | " + 
								"Identyfikator w bazie zdalnej: " + extDocId + " |");
					}
					
					// A part without a LastPart field is treated as the last one. Each earlier
					// part saves its result and is confirmed one by one.
					if (order.has("LastPart") && !order.getBoolean("LastPart")) {
							
						docProvider.saveExportResult(documentRecord.getId("receiptid"), res);
						confirm.confirmPart(receiptId, partNo);
					} else {
						last = true;						
						docProvider.markExported(receiptId);
						// Setting -1 records that the whole order went out, which differs from -2
						// (nothing sent yet).
						docProvider.setLastSentPart(receiptId, -1);
					}

					partNo++;
				}
				
				break;
			}
			
			case 1015: {
				
				DocumentId receiptId = documentRecord.getId("receiptid");
				DataRecord es = docProvider.loadTradeDocument(receiptId);
				logger.log(Level.INFO, "Eksport dokumentu Wydania zewnętrznego o identyfikatorze wewnętrznym: " + receiptId.toString());
				DataRecord res = exporter.postExternalReleaseDocument(es);
				docProvider.saveExportResult(documentRecord.getId("receiptid"), res);
				docProvider.markExported(receiptId);	
				
				break;
			}
			
			case 1019:
				exporter.postStationState(docProvider.loadStationState(documentRecord.getId("receiptId")));
				fireDataPosted(ExportStep.StanStacji);
				
				break;
			default: break;
		}

		return ++posted;
	}

	private void checkCustomerExported(DataRecord document)
	throws ExportException {

		try {
			String fieldName = "CustomerInfo";

			// Only the presence of a non-null value is checked. Its content is not examined.
			if (document.has(fieldName) && document.getValue(fieldName) != null) {

				String DocNumber = document.getString("DocNumber");
				Integer receiptid = document.getInt("SystemNumber");
				throw new ExportException("Dokument: "+DocNumber+" z receiptId = "+receiptid+" ma kontrahenta z ExternalId = NULL. "
						+ "Dokument nie może zostać zapisany do bazy PC-Market. Kontrahent musi zostać zapisany przed dokumentem.");
			}

		} catch (MissingFieldException ex) {
			throw new ExportException(ex.getMessage());
		}
	}

	private int exportSubIngredients(DocumentSink exporter, HashMap<Integer, Integer> exportKeysMap, ArrayValue infoBuffer, 
			DataRecord document) throws ExportException {

		int posted = 0;

		String fieldName = "AllSubIngredientInfoTable";

		if (document.has(fieldName) && document.getArray(fieldName) != null) {

			RecordArray subIngredientsInfoTable = document.getArray(fieldName);

			for (int i=0; i<subIngredientsInfoTable.size(); ++i) {

				DataRecord subIngredient = (DataRecord) subIngredientsInfoTable.get(i);

				Integer parentSystemNumber = subIngredient.getInt("relatedsystemnumber");
				Integer parentPosId = subIngredient.getInt("relatedposid");
				// The id is built from the parent's POS id and system number, in that order.
				DocumentId receiptId = PosCacheFactory.getInstance().createId(parentPosId.intValue(), parentSystemNumber.intValue());
				DataRecord document2export = docProvider.loadFormula(receiptId, true, false);

				// Sub-ingredients whose formula does not load are skipped and not counted.
				if (document2export != null) {

					DataRecord posids = exporter.postFormula(document2export, false);
					docProvider.saveExportResult(receiptId, posids);
					// Keyed by the formula's system number, the same value case 10 reads from
					// splitId(...)[1]. It lets a formula posted here earlier in this batch be sent
					// later as an update.
					exportKeysMap.put(parentSystemNumber, 0);

					if(posids.has("PartieUtworzonePrzezRecepture")) {

						infoBuffer.add(posids.getValue("PartieUtworzonePrzezRecepture"));
					}

					posted++;
				}
			}
		}

		return posted;
	}

	private void exportMonitoring(DeviceIterator cursor, DocumentSink exporter, int exportType, HashMap<Integer, Integer> exportKeysMap)
	throws ExportException {
		
		// 1 - monitoring types, 2 - monitoring events, 3 - value changes of monitoring events
		if (cursor == null || exportType < 1 || exportType > 3)
			return;

		int exportedCount = 0;
		Stopwatch sw = ChangeSetFactory.createStopwatch();
		sw.start();

		try {

			while (cursor.hasNext()) {

				DataRecord exportRecord = cursor.next();
				DataRecord posids = null;

				switch (exportType) {
				case 1:

					posids = exporter.postMonitoringType(exportRecord);

					// Types and events are marked exported and counted even when the response
					// reports an error. Only a warning is logged.
					docProvider.markMonitoringTypeExported(exportRecord);

					exportedCount++;
					break;
				case 2:

					posids = exporter.postMonitoringEvent(exportRecord);

					// The LocId to ExtId mapping is filled only from successful event posts. Value
					// changes (type 3) depend on it, so events must be exported with the same map
					// first.
					if (!isErrorRecord(posids))
						exportKeysMap.put(posids.getInt("LocId"), posids.getInt("ExtId"));

					docProvider.markMonitoringEventExported(exportRecord);

					exportedCount++;
					break;

				case 3:

					// A value whose event has no remote id is neither posted, marked nor counted.
					// The empty record then does not count as an error.
					Integer extId = exportKeysMap.get(exportRecord.getNumber("OperationId").intValue());
					
					posids = new MutableDataRecord();
					if (extId != null) {
						
						MutableDataRecord valueRecord = ColumnMapFactory.copyOf(exportRecord);
						valueRecord.put("OperationId", extId);				

						posids = exporter.postMonitoringEventValue(valueRecord);

						docProvider.markMonitoringValueExported(valueRecord);

						exportedCount++;
					}			
					break;			
				}

				if (isErrorRecord(posids)) {

					logger.log(Level.WARNING, "Błąd podczas wysyłania zdarzeń monitoringu.");

					if (posids != null && posids.has("ErrorMsg"))
						logger.log(Level.WARNING, posids.getString("ErrorMsg"));
				}
			}
		} finally {
			cursor.close();
		}		

		sw.stop();

		if (exportedCount > 0) {

			String exportMessageHead = "";

			switch (exportType) {
			case 1:
				exportMessageHead = "Eksport definicji typów monitoringu:";
				break;
			case 2:
				exportMessageHead = "Eksport zdarzeń monitoringu:";
				break;
			case 3:
				exportMessageHead = "Eksport zmian wartości dla zdarzeń monitoringu:";
				break;			
			}

			logger.log(Level.INFO, exportMessageHead + " wyeksportowano " + exportedCount + 
					" w czasie " + formatSeconds(sw.getElapsed()) + " sek." + formatRate(sw.getElapsed(), exportedCount));
		}
	}

	private boolean isErrorRecord(DataRecord posids) {

		// A null response counts as an error. A response without IsError counts as success.
		return !(posids != null && (!posids.has("IsError") || !posids.getBoolean("IsError")));
	}

	private void exportCashierClearings(DeviceIterator cursor, DocumentSink exporter, String postLogMessagePrefix) 
	throws ExportException {		
		
		int exportedCount = 0;		
		// The leading space separates the id list from the count in the log line.
		String ccSysIdLog=" [";
		
		Stopwatch sw = ChangeSetFactory.createStopwatch();
		sw.start();		
		
		try {
				while(cursor.hasNext()){
					DataRecord documentRecord = cursor.next();
					switch (documentRecord.getInt("type")) {
					case 0:

							if (exporter.isCashierClearingEnabled()) {
								DocumentId documentId = documentRecord.getId("ccid");

								DataRecord dcc = docProvider.loadCashierClearing(documentId);
								DataRecord cc = ColumnMapFactory.merge(dcc, docProvider.loadCashierClearingDetails(documentId));
								ccSysIdLog += cc.getInt("CCSysId") + ",";
								
								CashierClearingResult result = exporter.postCashierClearing(cc);
								docProvider.saveCashierClearingResult(cc,documentId, result.getExternalId(), result.getExternalData());
								fireDataPosted(ExportStep.CashierClearing);
							}  
						
						break;
					case 1:			
						if (exporter.isCashierClearingCorrectionEnabled()) {
							DocumentId documentId = documentRecord.getId("ccid");

							DataRecord dcc = docProvider.loadCashierClearing(documentId);
							
							DataRecord cc = ColumnMapFactory.merge(dcc, docProvider.loadCashierClearingDetails(documentId));
							ccSysIdLog += cc.getInt("CCSysId") + ",";
							
							CashierClearingResult result = exporter.postCashierClearingCorrection(cc);				
							// Corrections store no external data, only the external id.
							docProvider.saveCashierClearingResult(cc, documentId, result.getExternalId(), null);

							fireDataPosted(ExportStep.CashierClearing);
						}

						break;
					}

					// Counted for every record, including those whose export is disabled or whose
					// type is neither 0 nor 1.
					exportedCount++;
				}				

							
				if (!cursor.hasNext()) {			
					exporter.finishBatch();								
				}				
		} finally {
			cursor.close();
		}
		
		sw.stop();

		if (exportedCount > 0) {

			// Strips the trailing comma, so " [5,7," becomes " [5,7]". If no id was appended, the
			// "[" is stripped instead.
			if (ccSysIdLog.length() > 0)
				ccSysIdLog = ccSysIdLog.substring(0, ccSysIdLog.length() - 1);
			
			ccSysIdLog += "]";
			logger.log(Level.INFO, postLogMessagePrefix + " Wyeksportowano rozliczeń kasjerów: " + exportedCount + ccSysIdLog +
					" w czasie " + formatSeconds(sw.getElapsed()) + " sek." + formatRate(sw.getElapsed(), exportedCount));
		}
	}

}
