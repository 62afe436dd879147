package unnamed;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Exports customers, new products and new operators to a DocumentSink and writes the returned
 * external ids back to the repository; imports comments, parameters, documents and lots from a
 * DataImport.
 */
class DataExchangeHandler implements ExportJob, ExportTask {
	final private DocumentRepository dataSource;
	ExportCursor context = null;

	final private ExportCallback callback;
	
	private ExportContext context2;
	/** Obserwatorzy operacji eksportu */
	private EventDispatcher eventDispatcher = null;
	/** Logger modulu */
	private AppLogger logger = null;
	
	/** Odbiorca informacji o krokach i postepie operacji */
	private ExchangeData exchangeData;
	
	private volatile boolean active = true;
	
	private static Map<String, ExportHandler> handlers = new HashMap<String, ExportHandler>();
	/**
	 * Holds ImportMMDocumentsBeforeDay once applyConfiguration has read it, and is handed to
	 * importDocumentHeader; -1 until that setting arrives.
	 */
	private int	currentStep = -1;
	private ExportSession cacheHelper = null;
	
	private void exportCustomers(Set<DocumentId> documents, DocumentSink sink, String info, Releasable releasable) throws ExportException {
		int customers = 0;
		int accounts = 0;
		int cards = 0;
		
		Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
		stopwatch.start();
		
		boolean bAccountManagement = false;
		boolean bCanEditLicensePlate = false;
		// Both flags are read only when there is at least one customer, so an empty set makes no
		// parameter or application lookups.
		if(documents.size() > 0) {
			String s = dataSource.getParameter(pl.com.galnolix.pos72db.ConfigParameter.supportCustomerAccount, "_pcm");
			if(s != null) {
				if(s.equalsIgnoreCase("1"))
					bAccountManagement = true;
			}
			
			if(pl.com.galnolix.pcpos7.application.main.MainApplication.getInstance() != null)
				bCanEditLicensePlate = !pl.com.galnolix.pcpos7.application.main.MainApplication.getInstance().isLicensePlateReadOnly();
		}
				
		//get each Customer in data set
		for(DocumentId customerId: documents) {
			//get Customer DataRecord
			DataRecord data = dataSource.getCustomer(customerId, bAccountManagement);
			//add information about setting of Editable flag for CusPlate, but only if setting is false
			if(bCanEditLicensePlate) {
				MutableDataRecord ctx = new MutableDataRecord();
				ctx.put("LicensePlateEditable", Boolean.valueOf(bCanEditLicensePlate));
				//bag together Customer DataRecord and setting Editable DataRecord
				data = ColumnMapFactory.merge(ctx, data);
			}
			//transfer Customer with Customer Accounts
			data = sink.exportCustomer(data);
			
			//If there is new ExtId of Customer
			String newCusExtId = data.getString("CustomerExtId");
			// An external id is written back only when the sink returned a non-empty one.
			if(newCusExtId.length() > 0) {
				MutableDataRecord cus = new MutableDataRecord();
				cus.put("CustomerId", customerId);
				cus.put("CustomerExtId", newCusExtId);
				//update Customer ExtId in SCS
				dataSource.updateCustomerExtId(cus);
			}
			
			//If there are returned any Customer Accounts
			if(data.has("AccountExt")) {
				if(data.getArray("AccountExt").size() > 0){		
					//There can me many Customer Accounts for each one Customer
					RecordArray cusAccounts = data.getArray("AccountExt");					

					for(int i=0; i<cusAccounts.size(); i++) {
						// Get current Account
						DataRecord cusAccount = (DataRecord)cusAccounts.get(i);
						// If there is new ExtId of Account
						if(cusAccount.getString("AccountExtId") != null) {
							// update Account ExtId in SCS
							dataSource.updateAccountExtId(cusAccount.getId("AccountId"), cusAccount.getString("AccountExtId"));
							// Only accounts and cards that came back with an external id are
							// counted in the log summary.
							accounts++;
						}
						//If there is ANY CustomerCard for this Account
						RecordArray cusCards = cusAccount.getArray("CustomerCard");	
						for(int j=0; j<cusCards.size(); j++) {
							// Get current Card
							DataRecord cusCard = (DataRecord)cusCards.get(j);		
							// If there is new ExtId of Card
							if(cusCard.getString("CustomerCardExtId") != null) {
								// update Card ExtId in SCS
								dataSource.updateCustomerCardExtId(cusCard.getId("CustomerCardId"), cusCard.getString("CustomerCardExtId"));
								cards++;
							}
						}
					}					
				}
			}
			
			// data integration agreements support 
			if(data.has("ConsentStatusExt")) {
				if(data.getArray("ConsentStatusExt").size() > 0) {		
					//There can me many consent statuses for each one Customer
					RecordArray consentArray = data.getArray("ConsentStatusExt");					

					for(int i=0; i<consentArray.size(); i++) {
						// Get current Consent
						DataRecord consent = (DataRecord)consentArray.get(i);
						// Store ExtId for next step
						String extId = consent.getString("ConsentStatusExternalId");
						DocumentId consentId = consent.getId("ConsentId");
						dataSource.updateConsentStatusExtId(consentId, customerId, extId);
					}
				}
			}
			
			customers++;
			// Progress is reported every 100 customers; 250 customers give reports at 100 and 200
			// only.
			if(releasable != null && (customers % 100 == 0))
				releasable.reportProgress(ProgressKind.COUNT, customers);
		}//for(DocumentId customerId: documents)...		
		stopwatch.stop();
		if(customers>0) {
			String sAcc = "";
			// Account and card counts appear in the summary only when account management is
			// switched on.
			if(bAccountManagement)
				sAcc = " razem z kontami ["+accounts+"] i kartami ["+cards+"] ";
			logger.log(Level.INFO , String.format("%s wyeksportowano %d "+sAcc+", w czasie %s sek.%s", info, customers, formatDuration(stopwatch.getElapsed()), formatAverageDuration(stopwatch.getElapsed(), customers)));
		}
	}
	
	private void exportNewProducts(DeviceIterator iterator, DocumentSink sink, Releasable releasable) throws ExportException {
		int counter = 0;
		Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
		stopwatch.start();
		try {
			while(iterator.next()) {
				DataRecord data = iterator.getRecord();
				//get ProductId
				DocumentId docId = data.getId("ProductId");
				//get product from ScS repository
				DataRecord product = dataSource.getProduct(docId);
				//post product to PoS
				product = sink.exportProduct(product);
				//get response from PoS - is there any data regarding how to convert PoS product to ScS format
				if(product != null) 
					//post product to ScS for updating Ext Id
					dataSource.updateProductExtId(product);

				counter++;
				if(releasable != null && (counter % 100 == 0))
					releasable.reportProgress(ProgressKind.COUNT, counter);
			}
		}
		finally {
			// The iterator is released even when an export call throws.
			iterator.release();
		}
		stopwatch.stop();
		if(counter>0)
			logger.log(Level.INFO, "Eksport danych o nowych towarach: wyeksportowano "+counter+" w czasie "+formatDuration(stopwatch.getElapsed())+" sek."+formatAverageDuration(stopwatch.getElapsed(), counter));
	}
	
	private void exportNewOperators(DeviceIterator iterator, DocumentSink sink) throws ExportException {
		int counter = 0;
		Stopwatch stopwatch = ChangeSetFactory.createStopwatch();
		stopwatch.start();
		try {
			while(iterator.next()) {
				DataRecord data = iterator.getRecord();
				//get OperatorId
				DocumentId docId = data.getId("OperatorId");
				//get operator from ScS repository
				DataRecord operator = dataSource.getOperator(docId);
				//post operator to PoS
				operator = sink.exportOperator(operator);
				//get response from PoS - is there any data regarding how to convert PoS operator to ScS format
				if(operator != null) 
					//post operator to ScS for updating Ext Id
					dataSource.updateOperatorExtId(operator);

				// Unlike products, operators report no progress while running.
				counter++;
			}
		}
		finally {
			iterator.release();
		}
		stopwatch.stop();
		if(counter>0)
			logger.log(Level.INFO, "Eksport danych o nowych operatorach: wyeksportowano "+counter+" w czasie "+formatDuration(stopwatch.getElapsed())+" sek."+formatAverageDuration(stopwatch.getElapsed(), counter));
	}	
	
	private void reportStatus(Releasable releasable, String status) {
		if(releasable != null)
			releasable.reportStatus(status);
	}
	
	private void logInfo(String info) { 
		logger.log(Level.INFO, info);
	}
	private void logError(String info, Throwable e) { 
		logger.log(Level.SEVERE, info, e);
	}
	
	private void forwardEvent(ExportStep step) {
		if(this.exchangeData != null)
			this.exchangeData.notifyStep(step);
	}
	
	private void forwardProgress(ExportProgress progress, int value) {
		if(this.exchangeData != null)
			this.exchangeData.notifyProgress(progress, value);
	}
	
	// czas w milisekundach podany w sekundach
	private String formatDuration(long duration) {
		// Milliseconds shown as seconds with three decimals, e.g. 1234 gives "1.234".
		final String NUM_FORMAT = "0.000";
		return Amount.of(duration).divide(Amount.of(1000), 3).format(NUM_FORMAT);
	}
	
	private String formatAverageDuration(long duration, int counter) {
		final String NUM_FORMAT = "0.000";
		// Zero items returns an empty string, so nothing is divided by zero.
		if(counter == 0)
			return "";
		// Seconds are kept to four decimals before dividing by the count: 2500 ms over 4 items
		// gives 2.5000 / 4 = " | Średnio: 0.625 sek.".
		return " | Średnio: "+Amount.of(duration).divide(Amount.of(1000), 4).divide(Amount.of(counter), 3).format(NUM_FORMAT)+" sek.";
	}

	@Override
	public void addListener(ExportObserver listener) {
		this.eventDispatcher.addListener(listener);
	}

	@Override
	public void removeListener(ExportObserver listener) {
		this.eventDispatcher.removeListener(listener);
	}
	
	private ArrayList<Integer> extractDocumentTypes(DataRecord record) {
		final String FIELDNAME = "DocumentsType";
		// Returns null when the field is absent or not a RecordArray, and callers read null as
		// "all document types".
		if(record.has(FIELDNAME)) {			
			Object obj = record.getValue(FIELDNAME);
			if(obj != null && obj instanceof RecordArray) {
				RecordArray recArray = (RecordArray)obj;
				ArrayList<Integer> types = new ArrayList<Integer> ();
				for(int i = 0; i < recArray.size(); i++) {
					// Every element must be an Integer, or the cast throws ClassCastException.
					Integer typ = (Integer)recArray.get(i);
					types.add(typ);
				}
				return types;
			}
		}
		
		return null;
	}
	
	private String buildDocumentsMessage(String sInfo, ArrayList<Integer> types) {
		String sMess;
		if(types == null) {
			sMess = sInfo+". Eksport wszystkich typów dokumentów.";
		}
		else {
			sMess = ". Eksportowane typy dokumentów: ";
			for(Integer i:types)
				sMess = sMess + i +" ,";
			// Only the last comma is replaced: types [1, 5] give ". Eksportowane typy dokumentów:
			// 1 ,5  ." after sInfo. An empty list leaves no comma to replace.
			if(sMess.endsWith(",")) {
				char[] ca = sMess.toCharArray();
				ca[ca.length-1] = ' ';
				sMess = new String(ca);
			}
			sMess = sInfo + sMess+".";
		}
		return sMess;
	}

	private String buildDocumentsExportMessage(Integer documentIdFrom, Integer documentIdTo, ChangeSet chsFrom, ChangeSet chsTo, Integer importingPosId) {
		StringBuilder sMsg = new StringBuilder();
		sMsg.append("Eksport danych o dokumentach wg numeru systemowego, od: ");
		// documentIdFrom must not be null.
		sMsg.append(documentIdFrom.toString());
		if(documentIdTo != null)
			sMsg.append(" do: "+documentIdTo.toString());

		if(chsFrom != null || chsTo != null) {
			sMsg.append(", oraz czasu modyfikacji");
			if(chsFrom != null)
				sMsg.append(" od: "+chsFrom.format("yy.MM.dd HH:mm:ss.SSS"));
			if(chsTo != null)
				sMsg.append(" do: "+chsTo.format("yy.MM.dd HH:mm:ss.SSS"));
		}
		if(importingPosId != null)
			sMsg.append(", dla posid "+importingPosId.toString());
		sMsg.append(".");
		return sMsg.toString();
	}
	
	private String buildFifoExportMessage(ChangeSet chsFrom, ChangeSet chsTo, Integer importingPosId) {
		StringBuilder sMsg = new StringBuilder();
		sMsg.append("Eksport dokumentów FIFO, od: ");
		sMsg.append(" od: "+chsFrom.format("yy.MM.dd HH:mm:ss.SSS"));
		if(chsTo != null)
			sMsg.append(" do: "+chsTo.format("yy.MM.dd HH:mm:ss.SSS"));

		sMsg.append(", dla posid "+importingPosId.toString()+".");
		return sMsg.toString();
	}
	
	@Override
	public void applyConfiguration(DataRecord settings) {
		try {
			if(settings != null) {
				final String FIELDNAME = "InternalReturnDocumentOnPurchasePrice";
				if(settings.has(FIELDNAME)) {
					String sPropKeyVal = settings.getString(FIELDNAME);
					String sPropApplVal = context.getParameter(pl.com.galnolix.pos72db.ConfigParameter.internalReturnDocumentOnPurchasePrice);
					// Written only when ScS sends a value and it differs from the local one,
					// ignoring case, or no local value exists.
					if(sPropKeyVal != null && (sPropApplVal == null || !sPropKeyVal.equalsIgnoreCase(sPropApplVal))) {
						context.setParameter(pl.com.galnolix.pos72db.ConfigParameter.internalReturnDocumentOnPurchasePrice.toString(), sPropKeyVal);
						if(sPropApplVal == null)
							logger.log(Level.INFO , "Zapis parametru konfiguracji programu ScS ["+FIELDNAME+"] do bazy lokalnej ["+pl.com.galnolix.pos72db.ConfigParameter.internalReturnDocumentOnPurchasePrice.toString()+"] = " + sPropKeyVal);
						else if(!sPropKeyVal.equalsIgnoreCase(sPropApplVal))
							logger.log(Level.INFO , "Aktualizacja parametru konfiguracji programu ScS ["+FIELDNAME+"]. Zapis do bazy lokalnej ["+pl.com.galnolix.pos72db.ConfigParameter.internalReturnDocumentOnPurchasePrice.toString()+"] = " + sPropKeyVal);
					}
				}
				
				final String FIELDNAME2 = "ImportMMDocumentsBeforeDay";
				if(settings.has(FIELDNAME2)) {
					currentStep = settings.getInt(FIELDNAME2);
				}
			}//if(settings != null...)
		}
		catch(ExportException e) {
			// Failures are printed and not rethrown, so settings applied before the failure stay
			// in place.
			e.printStackTrace();
		} catch (MissingFieldException e) {
			e.printStackTrace();
		}		
	}
	
	// import komentarzy, parametrow, dokumentow i partii towaru
	@Override
	public int importData(DataImport source) throws ExportException {
		
		// Stages run in a fixed order: comments, parameters, documents, lots. A failing stage is
		// logged and rethrown as ExportException, and later stages do not run. The result counts
		// documents whose header was accepted.
		try {				
			//import komentarzy
			RecordArray raDocumentComments = source.getDocumentComments();
			for(int i = 0; i < raDocumentComments.size(); i++){//for	
				DataRecord drDocumentComment = (DataRecord)raDocumentComments.get(i);

			    context.importDocumentComment(drDocumentComment);
			}//for	
		}
		catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import komentarzy "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);
		}
		
		DeviceIterator iter = source.getParameters();
		int countD = 0;
		
		try {
			//import parametrów
			HashMap<String,String> hm = context.getParameters();
			while(iter.next()){//while	
				DataRecord dr = (DataRecord)iter.getRecord();
				
				String sNazwa = (String)dr.getString("parNazwa");
				String sWartosc = (String)dr.getString("parwartosc");
				
				String sPropKey = pl.com.galnolix.pos72db.ParameterNameMapper.toLocalKey(sNazwa);
				
				String sPropApplVal = (String)hm.get(sPropKey);
				
				// The head-office value is turned into a local POS id. A null or unresolved value
				// becomes "", and that is logged as removal of the parameter.
				if(sNazwa.equalsIgnoreCase("CentralaDlaMinimarketa")) {
					if(sWartosc == null) {				
						sWartosc = "";
					}
					else {
						Integer docPosId = context.resolvePosId(sWartosc);
						if(docPosId != null) 
							sWartosc = String.valueOf(docPosId);
						else
							sWartosc = "";
					}
				}
				
				if(sWartosc != null && (sPropApplVal == null || !sWartosc.equalsIgnoreCase(sPropApplVal))) {
					// A value is always written when a local value already exists. With no local
					// value, "0" is not stored for the two lot-number lookup keys, and "" is not
					// stored for headOfficeMiniMarket. Any other value is stored.
					if(sPropApplVal != null || (sWartosc.equalsIgnoreCase("0") ? !sPropKey.equalsIgnoreCase(pl.com.galnolix.pos72db.ConfigParameter.findProductByLotNumberOnTheReceipt.toString()) && !sPropKey.equalsIgnoreCase(pl.com.galnolix.pos72db.ConfigParameter.findProductByLotNumberOnTheOtherDocuments.toString()) : !sWartosc.equalsIgnoreCase("") || !sPropKey.equalsIgnoreCase(pl.com.galnolix.pos72db.ConfigParameter.headOfficeMiniMarket.toString()))) {
						context.setParameter(sPropKey, sWartosc );
						if(sWartosc.equalsIgnoreCase("")) {
							logger.log(Level.INFO , "Usunięcie parametru konfiguracji programu PCM ["+sNazwa+"] z bazy lokalnej ["+sPropKey+"]");
						}
						else if(sPropApplVal == null)
							logger.log(Level.INFO , "Zapis parametru konfiguracji programu PCM ["+sNazwa+"] do bazy lokalnej ["+sPropKey+"] = " + sWartosc);
						else if(!sWartosc.equalsIgnoreCase(sPropApplVal))
							logger.log(Level.INFO , "Aktualizacja parametru konfiguracji programu PCM ["+sNazwa+"]. Zapis do bazy lokalnej ["+sPropKey+"] = " + sWartosc);
					}
				}				
			}//while	
			iter.release();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import parametrow "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);
		}
			
		try {
			//import dokumentów
			ChangeSet chsFrom = null;
			int importDocumentIdFrom = -1;
			// Documents are paged by the (Zmiana, ExternalId) of the last record in each batch. An
			// empty batch ends the loop.
			while(true) {
				RecordArray ra = source.getDocuments(chsFrom, importDocumentIdFrom);
				if(ra.size() == 0) //nie ma więcej dokumentów do importu
					break;

				for(int i = 0; i < ra.size(); i++) {
					DataRecord dr = (DataRecord)ra.get(i);
					DataRecord drAction = null;

					// ExternalId must parse as an int. Otherwise NumberFormatException ends the
					// document stage through the catch below.
					int importingPosId = Integer.parseInt(dr.getString("ExternalId"));
					
					int typDok = dr.getInt("TypDok");
					int documentType = dr.getInt("Type");
					ChangeSet chsDocFrom = ChangeSetFactory.create(dr.getNumber("Zmiana"));
					boolean bDocFromScsWarehouse = dr.getBoolean("MagazynWlasny");
					boolean bPartii = dr.getBoolean("DokumentPowiazanyZPartiami");
					boolean bPoleZmianaBezZmian = false;
					boolean canImportIssueDeliveryList = dr.getBoolean("AllProductInPos");
					// A type 6 document from outside the own warehouse is kept only if it is
					// marked as central, or the source itself is central.
					if((typDok == 6) && !bDocFromScsWarehouse) {
						boolean bDocFromCentralVarehouse = false;
						if(dr.has("MagazynCentralny")) 
							bDocFromCentralVarehouse = dr.getBoolean("MagazynCentralny");
						if(source.isFromCentralWarehouse())
							bDocFromCentralVarehouse = true;
						if(bDocFromCentralVarehouse == false) {
							canImportIssueDeliveryList = false;
							logger.log(Level.INFO , "Dokument o numerze: "+dr.getString("DocNumber")+" nie został zapisany, ponieważ nie pochodzi z magazynu centralnego");
						}
					}
					if(isDocumentBeingSaved(dr)) {
						canImportIssueDeliveryList = false;
						try {
							logger.log(Level.INFO , "Dokument o numerze: "+dr.getString("DocNumber")+" nie zostal zapisany, poniewaz jest w zapisie");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A type 5 document is imported only when ImportujWZFranszyzowa is present.
					// The optional Info field explains the refusal in the log.
					if(canImportIssueDeliveryList && typDok == 5 && !dr.has("ImportujWZFranszyzowa")) {
						canImportIssueDeliveryList = false;
						String message = "Dokument o numerze: "+dr.getString("DocNumber")+" nie zostal zapisany";
						if(dr.has("ImportujWZFranszyzowaInfo")) 
							message = message + ", " + dr.getString("ImportujWZFranszyzowaInfo");
						logger.log(Level.INFO , message + "  " + importingPosId	);	
					}
					if(canImportIssueDeliveryList) { 
						DocumentId docId = null;
						boolean canImportThisDocument = false;	
						DataRecord drOldDoc = null;
						// Contracts leave drAction null, so the status step below is skipped for
						// them. bPoleZmianaBezZmian is still false here, so their items always
						// start from -1.
						if(typDok == 87) {
							drOldDoc = context.importContract(dr);
							docId = drOldDoc.getId("ContractId");
							
							boolean savedDocumentAlreadyExistsInPos = false;
							int docPosIdFrom = 	-1;
							if((bPoleZmianaBezZmian)&&(drOldDoc.has("OstKolejnosc"))){
								docPosIdFrom = drOldDoc.getInt("OstKolejnosc");
							}//if
							
							while(true) {
								RecordArray ra2 = source.getDocumentItems(importingPosId, docPosIdFrom, savedDocumentAlreadyExistsInPos);		
								if(ra2.size() == 0) //nie ma wiecej pozycji do importu
									break;
								
								if(typDok == 87)
									context.importContractItems(docId, ra2);
								
								logger.log(Level.INFO, "Dokument kontraktu: "+dr.getString("DocNumber")+", import pozycji dokumentu od Kolejnosc="+docPosIdFrom);		
								// Items are paged by the ExternalId of the last item returned,
								// until a batch comes back empty.
								docPosIdFrom = Integer.parseInt(((DataRecord)ra2.get(ra2.size()-1)).getString("ExternalId"));							
							}//while(true)	
						}//if(typDok == 87)
						else {
							boolean bChangeMagazyn = true;	
							if(bPartii)
								bChangeMagazyn = context.canChangeWarehouse(documentType, dr.getString("ExternalId"));
							
							drOldDoc = context.importDocumentHeader(dr, bChangeMagazyn, this.currentStep, this.logger, source.getImportOptions(), bPartii);//nagłówek
							// null means the document already exists on the POS and updates are
							// not allowed. Its items are not imported.
							if(drOldDoc == null) { 
								logger.log(Level.INFO , "Dokument o numerze: "+dr.getString("DocNumber")+" nie został zapisany, ponieważ istnieje już na kasie, a aktualizacje są zabronione");						
							}//dokument istnieje na kasie a zmiany nie dozwolone				
							else if(drOldDoc.has("PominDokument")) {
								logSkippedDocument(drOldDoc, dr);
							}//if(drOldDoc.has("PominDokument"))
							else {
								canImportThisDocument = true;
								countD++;

								if(drOldDoc.has("PoleZmianaBezZmian"))
									bPoleZmianaBezZmian = drOldDoc.getBoolean("PoleZmianaBezZmian");
								canImportThisDocument = true;
								drAction = drOldDoc;
								docId = drAction.getId("DocId") ;
								// treatAsAccepted stops item import unless CanAdd is also present.
								// The document is counted in countD either way.
								if(drAction.has("treatAsAccepted"))
									canImportThisDocument = false;
								if(drAction.has("CanAdd"))
									canImportThisDocument = true;
							}
						}						
						
						if(canImportThisDocument && docId != null && !docId.isEmpty()){
							boolean savedDocumentAlreadyExistsInPos = false;
							
							// Types 6, 2 and 3 tell the source that the document is already saved
							// on the POS.
							if((typDok == 6) || (typDok == 2) || (typDok == 3))
								savedDocumentAlreadyExistsInPos = true;
							
							int docPosIdFrom = 	-1;
							// When the header reports PoleZmianaBezZmian, item import resumes
							// after the last stored position (OstKolejnosc) instead of from the
							// start.
							if((bPoleZmianaBezZmian)&&(drAction.has("OstKolejnosc"))){
								docPosIdFrom = drAction.getInt("OstKolejnosc");
							}//if
							
							int importIdAsDocumentDeliveryInTransi = -1;
							if(dr.has("DeliveryInTransit"))
								importIdAsDocumentDeliveryInTransi = dr.getInt("DeliveryInTransit");					
							
							//pobranie skojarzenie pozycji
							int km = context.getItemMappingMode(docId);
							HashMap mapa = new HashMap();
							HashSet hs = new HashSet();
							boolean pierwsze = true;
							while(true) {
								RecordArray ra2 = source.getDocumentItems(importingPosId, docPosIdFrom, savedDocumentAlreadyExistsInPos);		
								if(ra2.size() == 0) //nie ma wiecej pozycji do importu
									break;

								// The item mapping is fetched only with the first non-empty batch.
								// If there are no items it stays an empty map.
								if(pierwsze)
									mapa = context.getItemMapping(docId);//mapa skojarzenia pozycji
								
								//pozycje
								hs.addAll(context.importDocumentItems(docId, documentType, km, ra2, importIdAsDocumentDeliveryInTransi, mapa, bPartii));
								
								logger.log(Level.INFO , "Dokument: "+dr.getString("DocNumber")+", import pozycji dokumentu od Kolejnosc="+docPosIdFrom);		
								docPosIdFrom = Integer.parseInt(((DataRecord)ra2.get(ra2.size()-1)).getString("ExternalId"));
								pierwsze = false;
							}//while(true)
							
							
							// With lots, mapped positions that were not imported this time are
							// passed on for lot removal. Mapping values {1,2,3} with imported
							// {1,3} remove {2}.
							if(bPartii) {//pozycje z mapy skojarzen, ktorych nie zaimportowano

								HashSet<Integer> hsDnot = new HashSet<Integer>();

								Iterator iter2 = mapa.values().iterator();
								while(iter2.hasNext()){
									Integer posId = (Integer)iter2.next();
									if(hs.contains(posId))
										continue;
									
									hsDnot.add(posId);
								}
								if(hsDnot.size()>0) {
									context.removeUnusedLots(docId, hsDnot, this.logger);
								}
							}							
						}//pozycje		
						
						// Status starts at 0 for treatAsAccepted and 1 otherwise. The type checks
						// below may then override it.
						if(drAction != null)//status				
							try {
								boolean bTreatAsAccepted2 = drAction.has("treatAsAccepted");
								int type = drAction.getInt("Type");
									
								if(bTreatAsAccepted2)
									context.setDocumentStatus(docId, 0);
								else
									context.setDocumentStatus(docId, 1);
								
							    // Type 1009 is moved only when it is not a correction and moves
							    // are enabled. Its status is then always set to 0.
							    if(type == 1009){
							    	int underSave = 0;
							    	try {
							    		if(drAction.has("IsCorrection")) {
							    			if(drAction.getBoolean("IsCorrection") == false && context.isDocumentMoveDisabled() == false) {						    			
												context.moveDocument(docId);
											}
							    		}//if(drAction.has("IsCorrection"))
									} catch (MissingFieldException e) {
										logger.log(Level.SEVERE, "Błąd zmiany stanu dla dokumentu wydania wewnętrznego o Id= "+docId);
									}
									context.setDocumentStatus(docId,underSave);
								}//zmiana stanu dla dokumentow wydania wewnetrznego
							    
							    if((type == 1005)||(type == 1007)) {
							    	if(drAction.getBoolean("ChangedByFifo") == true)
							    		context.setDocumentStatus(docId,0);
							    }
							    
							    // Type 1010 stays at 1 only if temporary documents were added. It
							    // is moved whenever moves are enabled.
							    if((type == 1010)) {
							    	if(drAction.has("IfAddedTemporaryDocs") && drAction.getBoolean("IfAddedTemporaryDocs") == true)
							    		context.setDocumentStatus(docId,1);
							    	else
							    		context.setDocumentStatus(docId,0);
							    	
							    	if(context.isDocumentMoveDisabled() == false)
							    		context.moveDocument(docId);
							    }
							    
							    if((type == 1020) || (type == 1021)) {
							    	context.setDocumentStatus(docId,0);
							    	if(context.isDocumentMoveDisabled() == false)
							    		context.moveDocument(docId);
							    }
							    
							    if(type == 1014)
							    	context.setDocumentStatus(docId,0);
							    
							} catch (MissingFieldException e) {
								logger.log(Level.SEVERE, "Blad zmiany statusu dokumentu o id = "+docId);
								// A missing field here aborts the whole document stage through the
								// outer catch.
								throw new Exception("Blad zmiany statusu dokumentu o id = "+docId);
							}						
	               
					}//if(canImportIssueDeliveryList)
										
					// The paging cursor advances past every record, including skipped ones, so a
					// skipped document is not fetched again.
					importDocumentIdFrom = importingPosId;
					chsFrom = chsDocFrom;
				}//for(int i = 0; i < ra.size(); i++)...					
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import dokumentow "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);					
		}

		//import partii
		try {
			// Lots are imported only after all documents have been processed.
			iter = source.getLots();
			while(iter.next()){//while						
				DataRecord dr = (DataRecord)iter.getRecord();											
				context.importLot(dr, logger);
			}
			iter.release();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import partii towaru "+t.getMessage(), t);
			throw new ExportException(t.getMessage(), t);
		}	
		
		return countD;
	}
	
}
