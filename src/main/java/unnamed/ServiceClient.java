package unnamed;

import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The calls of the station's document service, on a database connection of its own: the state
 * and settings of the data exchange and a session of it, documents marked to go to the head
 * office again, the stock of the stores counted again from the documents, and the refund
 * invoices linked to the invoices they correct. The corrections and their numbers, the side
 * documents of a receipt, its formula rows and payments, the pages of the document lists and the
 * tracked items belong to the documents and sale jobs and are not joined yet.
 */
public class ServiceClient extends ExchangeStore {

    public ServiceClient(DbSession session) {
        super(session, MainApplication.getLogger());
    }

    private static OperationException failure(Exception e) {
        return new OperationException(e.getMessage(), e);
    }

    // --- the data exchange ---

    /**
     * The state of the data exchange: its properties (first exchange, last import and its end)
     * and how much the head office has not had yet (documents, customers, products).
     */
    public DataRecord fetchRecord() throws OperationException {
        try {
            MutableDataRecord state = new MutableDataRecord();
            for (String name : new String[] {"FirstDataExchange", ExportWorker.LAST_IMPORT, "CzasZakonczeniaImportu"}) {
                state.put(name, getValue(ExchangeRepository.PROPERTIES, name));
            }
            state.put("DokumentyDoWyslania", single("SELECT COUNT(*) AS N FROM Receipt WHERE ExternalId IS NULL"
                    + " AND IsPending = 0").getInteger("N"));
            state.put("KlienciDoWyslania", single("SELECT COUNT(*) AS N FROM Customer WHERE ExternalId IS NULL")
                    .getInteger("N"));
            state.put("TowaryDoWyslania", single("SELECT COUNT(*) AS N FROM Towar t" + externalKey("Towar", "t", "TowId")
                    + " WHERE kt.ExternalId IS NULL")
                    .getInteger("N"));
            return state;
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** The record's names with their current values of the state. */
    public DataRecord refreshRecord(DataRecord item) throws OperationException, CheckedServiceException {
        DataRecord state = fetchRecord();
        MutableDataRecord fresh = new MutableDataRecord();
        for (String name : ((MutableDataRecord) item).getNames()) {
            fresh.put(name, state.has(name) ? state.getValue(name) : item.getValue(name));
        }
        return fresh;
    }

    /** The program's parameters of the head office's system (scope _pcm); with all, the exchange's properties too. */
    public DataRecord loadRecord(boolean all) throws OperationException {
        try {
            MutableDataRecord parameters = new MutableDataRecord();
            for (DataRecord row : list("SELECT Grupa, Nazwa, Wartosc FROM ParamConfig WHERE Grupa = '_pcm'"
                    + (all ? " OR Grupa = :P" : "") + " ORDER BY Grupa, Nazwa", "P", ExchangeRepository.PROPERTIES)) {
                parameters.put(row.getString("Nazwa"), row.getString("Wartosc"));
            }
            return parameters;
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** Each field becomes the property of the data exchange of its name. */
    public void submitRecord(DataRecord item) throws OperationException {
        try {
            MutableDataRecord values = (MutableDataRecord) item;
            for (String name : values.getNames()) {
                setValue(ExchangeRepository.PROPERTIES, name, values.getString(name));
            }
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** A session of the data exchange with the head office, now, on the main window. */
    public void synchronize() throws OperationException {
        DataExchange exchange = MainApplication.getDataExchange();
        if (exchange == null) {
            throw new OperationException("Wymiana danych z centralą nie jest włączona ([DataExchange] Host)");
        }
        try {
            exchange.runSession(AppConfig.getMainFrame().getExportContext());
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    // --- documents ---

    /** The document goes to the head office again: it is changed now, and its export and parts sent are forgotten. */
    public void processDocument(DocumentId document) throws OperationException {
        try {
            int[] key = split(document);
            execute("UPDATE Receipt SET LastUpdate = :Now WHERE PosId = :P AND ReceiptId = :R",
                    "Now", new Date(), "P", key[0], "R", key[1]);
            execute("DELETE FROM ExportPart WHERE PosId = :P AND ReceiptId = :R", "P", key[0], "R", key[1]);
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** A note (DescType 90) of the document. */
    public void annotateDocument(DocumentId document, String text) throws OperationException {
        try {
            int[] key = split(document);
            execute("INSERT INTO ReceiptDescription (PosId, ReceiptId, DescType, Description) VALUES (:P, :R, 90, :T)",
                    "P", key[0], "R", key[1], "T", text);
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** The invoice (type 9 or 31) of the number (DocNr), or null. */
    public DataRecord lookupRecord(DataRecord item) throws OperationException, CheckedServiceException {
        try {
            return single("SELECT PosId, ReceiptId, DocNr FROM Receipt WHERE DocNr = :N AND Type IN (9, 31)", "N",
                    item.getString("DocNr"));
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** Links the refund invoice to the invoice (InvoiceId) it corrects. */
    public void updateDocument(DocumentId document, DataRecord item) throws OperationException, CheckedServiceException {
        try {
            ReceiptDao.linkDocuments(document, item.getId("InvoiceId"), 9, session, ids);
        } catch (DbException | RecordException e) {
            throw failure(e);
        }
    }

    /** Counts the stock of every store again from its documents (active, not pending). */
    public void process() throws OperationException, CheckedServiceException {
        try {
            ArrayList<DataRecord> documents = list("SELECT PosId, ReceiptId, StoreId FROM Receipt WHERE StoreId IS NOT NULL"
                    + " AND IsPending = 0 AND isActive = 1 ORDER BY PosId, ReceiptId");
            session.beginTransaction();
            execute("DELETE FROM Stock");
            for (DataRecord document : documents) {
                pl.com.galnolix.pos72db.StockService.applyDocument(ids.fromParts(document.getInt("PosId"),
                        document.getInt("ReceiptId")), "", ids.fromInt(document.getInt("StoreId")), false, session, ids,
                        "Naprawa stanów", false, false);
            }
            session.commit();
        } catch (ExportException | DbException | RecordException | DbConnectionException | DbStateException
                | java.sql.SQLException e) {
            try {
                if (session.isInTransaction()) {
                    session.rollback();
                }
            } catch (DbStateException | java.sql.SQLException rollback) {
                e.addSuppressed(rollback);
            }
            throw failure(e);
        }
    }

    // --- the jobs of the documents and the sale ---

    public void saveRecord(DataRecord item) throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount calculateAmount(DocumentId document, DataRecord item, DocumentId document2)
            throws OperationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount recalculateAmount(DocumentId document, CashbackAmount amount, DocumentId document2)
            throws OperationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public CashbackAmount adjustAmount(CashbackAmount amount, DocumentId document) throws OperationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public ArrayList<ResultRow> listReceipts(RequestData request, ReceiptType kind) throws OperationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void applySource(DocumentSource source, DocumentId document)
            throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord processRecord(DataRecord item) throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void processPage(DataRecord request) throws OperationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord registerOrder(DataRecord request) throws OperationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord registerOrderAlt(DataRecord request) throws OperationException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord issueExternalRelease(DataRecord receipt, DataRecord release)
            throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord issueReceiptExternalRelease(DataRecord receipt) throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord issueDomesticRelease(DataRecord receipt) throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord issueGift(DataRecord receipt) throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord acceptUsedPackaging(DataRecord receipt) throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public DataRecord issueDebitNote(DataRecord receipt) throws OperationException, CheckedServiceException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
