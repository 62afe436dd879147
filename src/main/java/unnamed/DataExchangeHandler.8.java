package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.pos72db.Pos72Receipt;

/**
 * Runs document import from a source and sends lot clearings and lot stores to a cursor in
 * batches. All failures leave as ExportException.
 */
class DataExchangeHandler implements ExportJob, ExportTask {

  private final DocumentRepository repository;
  ExportCursor context = null;
  private boolean cancelled = false;
  private final ExchangeCallback callback;
  private ExportContext context2;
  private EventDispatcher eventDispatcher = null;
  private AppLogger logger = null;
  private volatile boolean active = true;
  private int currentStep = -1;
  private ExportSession cacheHelper = null;

  @Override
  public int importDocuments(ImportSource source) throws ExportException {
    int count = 0;
    try {
      int id = -1;
      ChangeSet change = null;
      // Reads headers page by page. The (change, id) pair of the last header read, even a skipped
      // one, is the cursor for the next read. An empty page ends the import.
      for (;;) {
        RecordArray received = source.readDocuments(change, id, source.getReadOptions());
        if (received.size() == 0) {
          return count;
        }
        for (int i = 0; i < received.size(); i++) {
          DataRecord header = (DataRecord) received.get(i);
          id = Integer.parseInt(header.getString("ExternalId"));
          change = ChangeSetFactory.fromDate(header.getDateValue("Zmiana"));
          boolean accepted = false;
          boolean canAdd = header.getBoolean("AllProductInPos");
          // A header flagged as still being saved is never applied in this pass.
          boolean inWrite = isDocumentBeingSaved(header);
          if (inWrite) {
            canAdd = false;
            // dokument jest w zapisie - zapisanie dokumentu zostaje wstrzymane
            try {
              logger.log(java.util.logging.Level.INFO,
                  "Dokument o numerze: " + header.getString("DocNumber") + " nie zostal zapisany, poniewaz jest w zapisie");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          Integer exttype = header.getInteger("ExtType");
          // For ExtType 1 only items are appended, so the document must already exist on the POS.
          // Otherwise the header is skipped.
          if (canAdd && exttype.intValue() == 1) {
            // dokument nie istnieje na stanowisku kasowym - nie mozna importowac kolejnych pozycji
            if (context.findDocumentByExternalId(String.valueOf(id)) == null) {
              canAdd = false;
            }
          }
          if (!canAdd) {
            continue;
          }
          int docType = 0;
          DocumentId docId = null;
          boolean applyItems = false;
          DataRecord appliedDoc = null;
          // metoda zapisze lub zaktualizuje dokument
          DataRecord logInfo = context.applyDocument(header, true, currentStep, logger, source.getSourceInfo(), false);
          if (logInfo == null) {  // dokument juz istnieje ale aktualizacje sa zablokowane - pominiecie dokumentu
            logger.log(java.util.logging.Level.INFO,
                "Dokument o numerze: " + header.getString("DocNumber") + " nie został zapisany, ponieważ istnieje już na kasie, a aktualizacje są zabronione");
          } else if (logInfo.hasField("PominDokument")) {
            // dokument nie zostal zapisany, poniewaz zostal pominiety
            logSkippedDocument(logInfo, header);
          } else {
            // When the document is unchanged, item import resumes after OstKolejnosc instead of
            // from -1.
            if (logInfo.hasField("PoleZmianaBezZmian")) {
              accepted = logInfo.getBoolean("PoleZmianaBezZmian");
            }
            applyItems = true;
            appliedDoc = logInfo;
            docId = logInfo.getDocumentId("DocId");
            docType = header.getInteger("Type");

            if (logInfo.hasField("treatAsAccepted")) {
              applyItems = false;
            }

            // dokument juz istnieje ale umozliwiamy dopisywanie pozycji
            if (logInfo.hasField("CanAdd")) {
              applyItems = true;
            }

            count++; // aplikowanie dokumentu zliczane jest jako import dokumentu
          }

          // Stays empty when no item page arrives, so confirmed positions are fetched only if
          // there are items.
          HashMap dokConfirmedPositions = new HashMap<>();
          if (applyItems) {
            int lastExtId = -1;
            if (accepted) {
              if (logInfo.hasField("OstKolejnosc")) {
                lastExtId = logInfo.getInteger("OstKolejnosc");
              }
            }

            // import pozycji w kolejnych pakietach
            boolean first = true;
            // Item pages are read until one comes back empty. The ExternalId of the last item in a
            // page is the start key for the next read.
            for (;;) {
              RecordArray items = source.readDocumentItems(id, lastExtId, false);
              if (items.size() == 0) {
                break;
              }
              if (first) {
                // Confirmed positions are loaded once per document and the same map is passed to
                // every page.
                dokConfirmedPositions = context.getConfirmedPositions(docId);
              }

              context.applyDocumentItems(docId, docType, 0, items, -1, dokConfirmedPositions, false);

              logger.log(java.util.logging.Level.INFO,
                  "Dokument: " + header.getString("DocNumber") + ", import pozycji dokumentu od Kolejnosc=" + lastExtId);

              DataRecord nextId = (DataRecord) items.get(items.size() - 1);
              lastExtId = Integer.parseInt(nextId.getString("ExternalId"));
              first = false;
            }
          }

          // The status is set for every applied document, also when no items were imported: 0 when
          // treated as accepted, otherwise 1.
          if (appliedDoc != null) {
            try {
              boolean treatAsAccepted = appliedDoc.hasField("treatAsAccepted");
              docId = appliedDoc.getDocumentId("docId");
              if (treatAsAccepted) {
                context.setDocumentStatus(docId, 0);
              } else {
                context.setDocumentStatus(docId, 1);
              }
            } catch (MissingFieldException e) {
              logger.log(Level.SEVERE, "Blad zmiany statusu dokumentu o id = " + docId);
              // This exception is caught by the outer handler below and rethrown as
              // ExportException. Documents applied earlier in the run stay applied.
              throw new Exception("Blad zmiany statusu dokumentu o id = " + docId);
            }
          }
        }
      }

    } catch (Throwable ex) {
      logger.log(Level.SEVERE, "[TDataExchangeEngine.notifyDataImport] import dokumentow " + ex.getMessage(), ex);
      throw new ExportException(ex.getMessage(), ex);
    }
  }

  private void logSkippedDocument(DataRecord logInfo, DataRecord header) {
    String locMessage = "Dokument o numerze: " + header.getString("DocNumber") + " nie został zapisany. ";
    // Reason codes 0, 1 and 2 get a message. Any other code logs only the common prefix.
    Integer locStatus = logInfo.getInteger("PominDokumentPowod"); // kod powodu
    if (locStatus.intValue() == 0) {
      locMessage += "Parametr programu ScServer wstrzymuje import nieistniejących dokumentów.";
    } else if (locStatus.intValue() == 1) {
      locMessage += "Parametr programu ScServer nie pozwala importować dokumentów utworzonych przed określoną liczbą dni. ";
      locMessage += "Data dokumentu: " + ChangeSetFactory.fromDate(
          logInfo.getDateValue("PominDokumentData")).format("yyyy-MM-dd HH:mm:ss");
    } else if (locStatus.intValue() == 2) {
      locMessage += "Parametr programu ScServer nie pozwala importować dokumentów utworzonych przed określoną liczbą dni. "
          + "Dokument MW po stronie bazy centralnej jest powiązany z dokumentem MP. ";
      locMessage += "Data dokumentu: " + ChangeSetFactory.fromDate(
          logInfo.getDateValue("PominDokumentData")).format("yyyy-MM-dd HH:mm:ss");
    }

    logger.log(Level.INFO, locMessage);
  }

  private boolean isDocumentEligible(DataRecord header) {
    return DocumentApplier.isEligible(header);
  }

  @Override
  public void exportFifoDocuments(FifoExportRequest filter) throws ExportException {
    ExportFilter commonFilter = filter.getFilter();

    // A disabled request exports nothing and logs nothing.
    if (filter.isEnabled()) {
      // Only rows of type 19 are requested, with no count limit, starting from the filter's start
      // id and range.
      exportReceiptRows(
          repository.findReceipts(Integer.valueOf(commonFilter.getStartId()),
          Arrays.asList(Integer.valueOf(19)),
          Integer.valueOf(Integer.MAX_VALUE),
          null,
          commonFilter.getRangeStart(),
          commonFilter.getRangeEnd()),
          filter,
          exportMessage(
          commonFilter.getRangeStart(),
          commonFilter.getRangeEnd(),
          Integer.valueOf(commonFilter.getStartId())));

    }
  }

  /**
   * The iterator is always closed, also when an exception is thrown.
   */
  private void exportReceiptRows(DeviceIterator rows, FifoExportRequest collector, String message) throws ExportException {
    int count = 0;
    ExportFilter result = collector.getFilter();
    Stopwatch timer = ChangeSetFactory.createStopwatch();
    timer.start();
    try {
      while (rows.hasNext()) {
        DataRecord row = rows.next();
        switch (row.getInteger("type")) {
          case 19:
            ExportedDocument receipt = repository.exportFifoDocument(row.getDocumentId("receiptid"),
                result.getRangeStart(), result.getRangeEnd());
            if (receipt != null) {
              collector.addDocument(receipt.getName(), receipt.getData());
            } else {
              logger.log(Level.INFO, "Nie można wykonać eksportu dokumentu Fifo ponieważ struktura bazy jest zbyt stara");
            }
            break;
          default:
            break;
        }
        // Counts every row read, including rows of other types and receipts that could not be
        // exported.
        count++;
      }
    } catch (MissingFieldException ex) {
      throw new ExportException("Eksport listy dokumentów Fifo", ex);
    } finally {
      rows.close();
      timer.stop();
    }

    StringBuilder builder = new StringBuilder(message + " Wyeksportowano dokumentów: " + count + " w czasie ");
    builder.append(formatDuration(timer.getElapsed()) + " sek.");
    // Nothing is logged when no rows were read.
    if (count > 0) {
      logger.log(Level.INFO, builder.toString());
    }
  }

  /**
   * Returns the status of the last send. When nothing was sent, it returns an empty record.
   */
  private DataRecord sendLotClear(DeviceIterator rows, ExportHandler cursor, String message) throws ExportException {
    DataRecord status = new MutableDataRecord();

    int count = 0;

    Stopwatch timer = ChangeSetFactory.createStopwatch();
    timer.start();

    try {
      // Rows are sent in packages of 100. For example, 250 rows go out as 100, 100 and a final 50.
      int packageSize = 100;
      HashSet<String> keySet = new HashSet<String>();
      ArrayList<DataRecord> items = new ArrayList<DataRecord>();
      while (rows.hasNext()) {
        DataRecord row = rows.next();

        // tworzymy pakiety
        String extId = row.getString("ReceiptExternalId");
        // Rows without ReceiptExternalId are still sent. They only add a log entry.
        if (extId == null || extId.length() == 0) {
          // pozycje bez receiptExternalId przesylamy z adnotacja do logu
          BigDecimal receiptItemId = row.getDecimal("receiptitemid");
          BigDecimal lotId = row.getDecimal("lotid");
          int receiptId = row.getDecimal("ReceiptId").intValue();
          int posId = row.getDecimal("posId").intValue();

          DocumentId singleId = PosCacheFactory.getInstance().createDocumentId(
              new int[]{
                posId,
                receiptId
              });

          Pos72Receipt singleReceipt = repository.getReceipt(singleId);
          String prefix = "[sendLotClear] Rozliczenie partii towaru o identyfikatorze wewnętrznym"
              + "  dla lotId = " + lotId.toString() + ". Pozycja dokumentu " + singleReceipt.getDocumentNumber()
              + ", receiptId = " + singleReceipt.getReceiptId()
              + ", identyfikator pozycji: receiptitemid = " + receiptItemId;

          String customInfo;
          switch (singleReceipt.getType()) {
            case 1:
            case 10:
              // The key stops repeated LastUpdate writes and log entries when one receipt has many
              // such rows.
              String key = singleReceipt.getReceiptId() + ";" + singleReceipt.getPosId();
              if (!keySet.contains(key)) {
                customInfo = prefix
                    + " ma identyfikator zewnętrzny równy NULL. Aktualizacja pola LastUpdate dokumentu "
                    + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                    + " receiptId = " + singleReceipt.getReceiptId() + "] w celu ponownej wysyłki do PC-Market. ";
                logger.log(Level.INFO, customInfo);
                // wymuszenie ponownego wyslania paczki do PC-market
                repository.updateLastUpdate(singleId);
                keySet.add(key);
              }
              break;

            default:
              customInfo = prefix
                  + " ma identyfikator zewnętrzny równy NULL. W przypadku zatrzymanej wymiany danych należy wymusić "
                  + "ponowny eksport dokumentu " + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                  + " receiptId = " + singleReceipt.getReceiptId() + "] do PC-Market. ";
              logger.log(Level.INFO, customInfo);
              break;
          }
        }
        items.add(row);
        count++;
        if (items.size() >= packageSize) {
          // przesylamy bloki po packageSize pozycji
          ArrayValue array = new ArrayValue(ValueType.STRUCT);
          for (DataRecord item : items) {
            array.add(item);
          }
          MutableDataRecord request = new MutableDataRecord();
          request.put("LotClears", array);
          status = cursor.sendLotClears(request, new LotClearResponseHandler(this, cursor));
          items.clear();
          // After this break the pending list is already empty, so the trailing send below is
          // skipped. Rows not yet read are left unsent.
          if (status.hasField("BrakujacyDokument")) {
            // zatrzymanie eksportu do czasu wysyłki nadrzednego dokumentu
            break;
          }
        }
      }
      if (items.size() > 0) {
        // przesylamy pozostala czesc pozycji
        ArrayValue array = new ArrayValue(ValueType.STRUCT);
        for (DataRecord item : items) {
          array.add(item);
        }
        MutableDataRecord request = new MutableDataRecord();
        request.put("LotClears", array);
        status = cursor.sendLotClears(request, new LotClearResponseHandler(this, cursor));
      }
      // Called also after the early stop on a missing document.
      cursor.finish();
    } catch (Throwable ex) {
      ex.printStackTrace();
      throw new ExportException(ex.getMessage(), ex);
    } finally {
      rows.close();
    }

    // The timer is stopped only on success. On failure the exception leaves before the log.
    timer.stop();
    if (count > 0) {
      logger.log(Level.INFO, "[sendLotClear]" + message + " Wyeksportowano: " + count
          + " w czasie " + formatDuration(timer.getElapsed()) + " sek."
          + formatAverageDuration(timer.getElapsed(), count));
    }
    return status;
  }

  /**
   * Unlike lot clearings, lots are sent one row at a time, and rows with problems are not sent at
   * all.
   */
  private void sendLotStore(DeviceIterator rows, ExportHandler cursor, String message) throws ExportException {
    int count = 0;

    Stopwatch timer = ChangeSetFactory.createStopwatch();
    timer.start();

    try {

      HashSet<String> keySet = new HashSet<String>();
      while (rows.hasNext()) {
        DataRecord row = rows.next();
        boolean stopped = false;
        String prodExtId = row.getString("ProdExtId");
        String dokExtId = row.getString("ReceiptExtId");
        String pozExtId = row.getString("ItemExtId");
        int lotStatus = row.getInteger("Status");
        // A lot is held back when its status is 0 or any external id is null. Only ItemExtId is
        // also checked for being empty.
        if (lotStatus == 0 || null == prodExtId || null == dokExtId || null == pozExtId || pozExtId.length() == 0) {
          int receiptId = row.getDecimal("ReceiptId").intValue();
          BigDecimal lotId = row.getDecimal("LotId");
          int posId = row.getDecimal("posId").intValue();
          if (lotStatus == 0) {
            // partia ma status = 0, nalezy ja pominac przy eksporcie do PC-Market
            String customInfo = "[sendLotStore] Partia o identyfikatorze wewnętrznym (lotId = " + lotId + ")"
                + " ma status = 0. Partia zostanie pominięta przy eksporcie do PC-Market";
            logger.log(Level.INFO, customInfo);
          } else {
            // partia bez identyfikatorow zewnetrznych nie jest wysylana, informacja trafia do logu
            DocumentId singleId = PosCacheFactory.getInstance().createDocumentId(
                new int[]{
                  posId,
                  receiptId
                });

            Pos72Receipt singleReceipt = repository.getReceipt(singleId);

            String customInfo = "";
            switch (singleReceipt.getType()) {
              case 1:
              case 10:
                // Keyed by the receipt id string, so LastUpdate is written once per receipt in
                // this run.
                if (!keySet.contains(singleId.toString())) {
                  String prefix = "[sendLotStore] Partia o identyfikatorze wewnętrznym (lotId = " + lotId + ")"
                      + " ma jeden z identyfikatorów zewnętrznych równy NULL ProdExtId=" + prodExtId
                      + ", dokExtId=" + dokExtId + ", pozExtId=" + pozExtId;
                  customInfo = prefix
                      + ". Aktualizacja pola LastUpdate dokumentu "
                      + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                      + " receiptId = " + singleReceipt.getReceiptId() + "] w celu ponownej wysyłki do PC-Market. ";
                  logger.log(Level.INFO, customInfo);

                  // wymuszenie ponownego wyslania paczki do PC-market.
                  repository.updateLastUpdate(singleId);
                  keySet.add(singleId.toString());
                }
                break;

              default:
                String prefix = "[sendLotStore] Partia o identyfikatorze wewnętrznym (lotId = " + lotId + ")"
                    + " ma jeden z identyfikatorów zewnętrznych równy NULL ProdExtId=" + prodExtId
                    + ", dokExtId=" + dokExtId + ", pozExtId=" + pozExtId;
                customInfo = prefix
                    + ". W przypadku zatrzymanej wymiany danych należy wymusić "
                    + "ponowny eksport dokumentu " + singleReceipt.getDocumentNumber() + " [posId = " + singleReceipt.getPosId()
                    + " receiptId = " + singleReceipt.getReceiptId() + "] do PC-Market. ";
                logger.log(Level.INFO, customInfo);
                break;
            }
          }
          stopped = true;
        }
        if (!stopped) {
          DataRecord response = cursor.sendLotStore(row);

          // The external id is stored only when the response names the lot.
          if (response.hasField("LotId")) {
            context.setLotExternalId(response.getInteger("LotId"), response.getString("LotExternalId"));
          }

          // Counts only lots that were actually sent.
          count++;
        }
      }
      cursor.finish();
    } catch (Throwable ex) {
      throw new ExportException(ex.getMessage(), ex);
    } finally {
      rows.close();
    }

    timer.stop();
    if (count > 0) {
      logger.log(Level.INFO, "[sendLotStore] " + message + " Wyeksportowano nowych partii towaru: " + count
          + " w czasie " + formatDuration(timer.getElapsed()) + " sek."
          + formatAverageDuration(timer.getElapsed(), count));
    }
  }

  @Override
  public ChangeSet readRateLogLastEntryDate() throws ExportException {
    try {
      return repository.readRateLogLastEntryDate();
    } catch (ExportException ex) {
      logger.log(Level.SEVERE, "Problem w TDataExchangeEngine->readRateLogLastEntryDate()");
      throw ex;
    }
  }

  private boolean isDocumentBeingSaved(DataRecord header) {
    try {
      // A header without DokumentWZapisie, or one whose read fails, counts as not being saved.
      if (header.hasField("DokumentWZapisie")) {
        return header.getBoolean("DokumentWZapisie");
      }
    } catch (MissingFieldException e) {
      e.printStackTrace();
    }

    return false;
  }

  @Override
  public SessionStatus getSessionStatus() {
    return cacheHelper.getStatus();
  }
}
