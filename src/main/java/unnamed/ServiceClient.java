/*
 * Each public method is one service call on the session inherited from ExchangeStore. SQL runs
 * through single, list and execute, documents go through ReceiptDao, and checked failures become
 * an OperationException via failure. The methods that change many rows inside a transaction,
 * process and issue, go through rolledBack so that an open transaction is undone first. Document
 * ids are split into a PosId and ReceiptId pair for SQL and rebuilt with ids. The refund methods
 * share leftToRefund, and the numbering methods share pattern, which reads a kind's pattern from
 * DocNumbering.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.FormulaDocumentWriter;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The calls of the station's document service, on a database connection of its own: the state
 * and settings of the data exchange and a session of it, documents marked to go to the head
 * office again, the stock of the stores counted again from the documents, and the refund
 * invoices linked to the invoices they correct; the corrections numbered, the documents issued
 * for a sale (WZ, domestic release, gift, used packaging, debit note) with their numbers, what of a
 * receipt is left to refund, the formula documents of a sale, a change of payment, and documents
 * (one, or those of a page) sent again.
 */
public class ServiceClient extends ExchangeStore {

    public ServiceClient(DbSession session) {
        super(session, MainApplication.getLogger());
    }

    private static OperationException failure(Exception e) {
        // Wraps any failure with its message and cause kept. It is returned rather than thrown, so
        // callers write throw failure(e).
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
            // Documents still to send are those with no head-office ExternalId yet that are not
            // pending.
            state.put("DokumentyDoWyslania", single("SELECT COUNT(*) AS N FROM Receipt WHERE ExternalId IS NULL"
                    + " AND IsPending = 0").getInteger("N"));
            state.put("KlienciDoWyslania", single("SELECT COUNT(*) AS N FROM Customer WHERE ExternalId IS NULL")
                    .getInteger("N"));
            // The WHERE names kt, the table that externalKey joins to Towar aliased t; products
            // with no head-office key there are counted.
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
        // Only names already in the record come back: each takes the fresh state value when the
        // state has it and otherwise keeps its own. E.g. a record with DokumentyDoWyslania and
        // Note gets a new count and the same Note. The cast requires a MutableDataRecord.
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
                // Rows arrive ordered by group and then by name, and are put into one record keyed
                // by Nazwa alone.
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
                // Every field is written as its string form, one property per field.
                setValue(ExchangeRepository.PROPERTIES, name, values.getString(name));
            }
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** A session of the data exchange with the head office, now, on the main window. */
    public void synchronize() throws OperationException {
        DataExchange exchange = MainApplication.getDataExchange();
        // A station without the data exchange configured gets an explanatory error here rather
        // than a null dereference.
        if (exchange == null) {
            throw new OperationException("Wymiana danych z centralą nie jest włączona ([DataExchange] Host)");
        }
        try {
            // The session runs on the main frame's export context, so the main window must already
            // exist.
            exchange.runSession(AppConfig.getMainFrame().getExportContext());
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    // --- documents ---

    /** The document goes to the head office again: it is changed now, and its export and parts sent are forgotten. */
    public void processDocument(DocumentId document) throws OperationException {
        try {
            // split gives the PosId in [0] and the ReceiptId in [1], the order in which every
            // query here binds them.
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
            // The list is read before the transaction starts; only the zeroing and the replay run
            // inside it.
            ArrayList<DataRecord> documents = list("SELECT PosId, ReceiptId, StoreId FROM Receipt WHERE StoreId IS NOT NULL"
                    + " AND IsPending = 0 AND isActive = 1 ORDER BY PosId, ReceiptId");
            session.beginTransaction();
            // Every stock level is zeroed first, so after commit the stock comes only from the
            // documents replayed below; on a failure the rollback restores the old levels.
            execute("UPDATE Istw SET StanMag = 0");
            for (DataRecord document : documents) {
                // Documents are replayed in PosId, ReceiptId order, each into its own StoreId.
                pl.com.galnolix.pos72db.StockService.applyDocument(ids.fromParts(document.getInt("PosId"),
                        document.getInt("ReceiptId")), "", ids.fromInt(document.getInt("StoreId")), false, session, ids,
                        "Naprawa stanów", false, false);
            }
            session.commit();
        } catch (ExportException | DbException | RecordException | DbConnectionException | DbStateException
                | java.sql.SQLException e) {
            throw rolledBack(e);
        }
    }

    /** The failure, the transaction it left open rolled back. */
    private OperationException rolledBack(Exception e) {
        try {
            // Rolls back only while a transaction is open, so failures before beginTransaction
            // skip it. A rollback failure is attached as suppressed, and the first failure stays
            // the cause.
            if (session.isInTransaction()) {
                session.rollback();
            }
        } catch (DbStateException | java.sql.SQLException rollback) {
            e.addSuppressed(rollback);
        }
        return failure(e);
    }

    /** Each field becomes the program's parameter of its head-office name (as the import keeps them). */
    public void saveRecord(DataRecord item) throws OperationException, CheckedServiceException {
        try {
            new ExchangeRepository(session, logger).saveParameters(item);
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /**
     * The document of the record (DocId) goes to the head office again, as processDocument; its
     * number and the head office's id now.
     */
    public DataRecord processRecord(DataRecord item) throws OperationException, CheckedServiceException {
        DocumentId document = item.getId("DocId");
        // Marks the document first, then reads back its number and ExternalId after the change.
        processDocument(document);
        try {
            int[] key = split(document);
            return single("SELECT PosId, ReceiptId, DocNr, ExternalId FROM Receipt WHERE PosId = :P AND ReceiptId = :R",
                    "P", key[0], "R", key[1]);
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    /** The documents (not pending) of the page's period (From, before To) go to the head office again. */
    public void processPage(DataRecord request) throws OperationException {
        try {
            // From is inclusive and To exclusive, e.g. From day 1 and To day 2 takes only day 1. A
            // failure on one document stops the loop, with the earlier documents already marked.
            for (DataRecord row : list("SELECT PosId, ReceiptId FROM Receipt WHERE OperationDate >= :F AND"
                    + " OperationDate < :T AND IsPending = 0", "F", request.getDate("From"), "T", request.getDate("To"))) {
                processDocument(ids.fromParts(row.getInt("PosId"), row.getInt("ReceiptId")));
            }
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    // --- refunds: what of a receipt is left to refund ---

    /**
     * What of the receipt's value is left to refund: the value of its lines (of the item's product
     * when it names one, ProductId) less that of the refunds linked to it (ReceiptToReceipt type 8),
     * the refund document2 left out (so that a refund being changed counts as not made).
     */
    public CashbackAmount calculateAmount(DocumentId document, DataRecord item, DocumentId document2)
            throws OperationException {
        // The product filter applies only when the item has ProductId; a null item, or one without
        // ProductId, gives the whole receipt.
        return leftToRefund(document, item != null && item.has("ProductId") ? item.getValue("ProductId") : null,
                document2);
    }

    /** The amount asked for, at most what is left to refund of the receipt besides the refund document2. */
    public CashbackAmount recalculateAmount(DocumentId document, CashbackAmount amount, DocumentId document2)
            throws OperationException {
        // No product filter here: the whole receipt's remainder is the limit.
        return atMost(amount, leftToRefund(document, null, document2));
    }

    /** The amount asked for, at most what is left to refund of the receipt after all its refunds. */
    public CashbackAmount adjustAmount(CashbackAmount amount, DocumentId document) throws OperationException {
        return atMost(amount, leftToRefund(document, null, null));
    }

    private static CashbackAmount atMost(CashbackAmount amount, CashbackAmount limit) {
        // Example: asking 80.00 with 50.00 left gives 50.00; asking 30.00 gives 30.00.
        return amount.compareTo(limit) > 0 ? limit : amount;
    }

    private CashbackAmount leftToRefund(DocumentId receipt, Object product, DocumentId except)
            throws OperationException {
        try {
            int[] key = split(receipt);
            // With no refund to skip, the pair 0,0 is bound as the skipped id.
            int[] skipped = except == null ? new int[] {0, 0} : split(except);
            // One filter string serves both queries, so sold and refunded are summed over the same
            // product.
            String ofProduct = product == null ? "" : " AND i.ProductId = :Product";
            // COALESCE makes a receipt with no matching lines sum to 0 rather than null.
            DataRecord sold = single("SELECT COALESCE(SUM(i.TotalBrutto), 0) AS V FROM ReceiptItem i WHERE i.PosId = :P"
                    + " AND i.ReceiptId = :R" + ofProduct, "P", key[0], "R", key[1], "Product", product);
            // Refunds are found through their links to this receipt and summed as absolute values,
            // so the sign their lines are stored with does not matter.
            DataRecord refunded = single("SELECT COALESCE(SUM(ABS(i.TotalBrutto)), 0) AS V FROM ReceiptToReceipt l"
                    + " JOIN ReceiptItem i ON i.PosId = l.PosId AND i.ReceiptId = l.ReceiptId WHERE l.PosId2 = :P AND"
                    + " l.ReceiptId2 = :R AND l.Type = 8 AND NOT (l.PosId = :XP AND l.ReceiptId = :XR)" + ofProduct,
                    "P", key[0], "R", key[1], "XP", skipped[0], "XR", skipped[1], "Product", product);
            CashbackAmount left = Amount.of(sold.getDecimal("V")).subtract(Amount.of(refunded.getDecimal("V")));
            // A remainder below zero, e.g. sold 100.00 and refunded 120.00, is reported as zero.
            return left.isNegative() ? Amount.ZERO : left;
        } catch (ExportException e) {
            throw failure(e);
        }
    }

    // --- the documents of a sale ---

    /**
     * Saves the documents of the request's formulas (FORMULA documents of the product made and its
     * ingredients) for a sale document of the kind; the customer is left off them unless the kind
     * is an invoice. One row per document saved, with its receipt lines.
     */
    public ArrayList<ResultRow> listReceipts(RequestData request, ReceiptType kind) throws OperationException {
        // Only the two invoice kinds keep the customer on the formula documents.
        boolean invoice = kind == ReceiptType.INVOICE_VAT || kind == ReceiptType.INVOICE_FOR_CUSTUMER;
        try {
            return FormulaDocumentWriter.createFormulaDocuments(request, !invoice, session,
                    ids.fromInt(MainApplication.getPosNumber()), kind.name());
        } catch (DbException e) {
            throw failure(e);
        }
    }

    /** The payments of the source become those of the stored document (as a change of payment). */
    public void applySource(DocumentSource source, DocumentId document)
            throws OperationException, CheckedServiceException {
        try {
            MainApplication.getDatabase().getDocuments().changePayments(source, document);
        } catch (DbException e) {
            throw failure(e);
        }
    }

    /** The correction of a receipt (DocId) numbered with the pattern RECEIPT_REFUND of Numeracja dokumentów. */
    public DataRecord registerOrder(DataRecord request) throws OperationException {
        return register(request, ReceiptType.RECEIPT_REFUND.getCode(), ReceiptType.RECEIPT_REFUND.name());
    }

    /** The correction of an invoice (DocId) numbered with the pattern REFUND_INVOICE (type 12). */
    public DataRecord registerOrderAlt(DataRecord request) throws OperationException {
        // The type and the pattern name are given literally here, not taken from a ReceiptType
        // constant.
        return register(request, 12, "REFUND_INVOICE");
    }

    /**
     * The document (DocId) gets the next number of the pattern, which it keeps; its DocId and
     * DocNumber. Without a pattern the answer has no DocNumber: the caller numbers the document.
     */
    private DataRecord register(DataRecord request, int type, String numbering) throws OperationException {
        DocumentId document = request.getId("DocId");
        try {
            String pattern = pattern(numbering);
            // With no pattern the document is not renumbered, and the answer holds only DocId.
            if (pattern.isEmpty()) {
                return record("DocId", document);
            }
            return record("DocId", document, "DocNumber", ReceiptDao.renumberDocument(session, document, type,
                    ids.fromInt(MainApplication.getPosNumber()), pattern, ids, MainApplication.getPosNumber(), false,
                    MainApplication.getPosNumber()));
        } catch (ExportException | DocumentReadException | DbException | RecordException e) {
            throw failure(e);
        }
    }

    /** The pattern of the kind of document in Numeracja dokumentów (DocNumbering); empty for none. */
    private String pattern(String kind) throws ExportException {
        DataRecord row = single("SELECT Pattern FROM DocNumbering WHERE DocType = :T", "T", kind);
        // A kind with no row and a row with a null pattern both give the empty string, which
        // register treats as no pattern.
        return row == null || row.getString("Pattern") == null ? "" : row.getString("Pattern");
    }

    /** The WZ (external release) of the document, linked to the receipt (the second record's DocId) it is for. */
    public DataRecord issueExternalRelease(DataRecord receipt, DataRecord release)
            throws OperationException, CheckedServiceException {
        return issue(receipt, ReceiptType.EXTERNAL_RELEASE, release);
    }

    public DataRecord issueReceiptExternalRelease(DataRecord receipt) throws OperationException, CheckedServiceException {
        return issue(receipt, ReceiptType.RECEIPT_EXTERNAL_RELEASE, null);
    }

    public DataRecord issueDomesticRelease(DataRecord receipt) throws OperationException, CheckedServiceException {
        return issue(receipt, ReceiptType.DOMESTIC_RELEASE, null);
    }

    public DataRecord issueGift(DataRecord receipt) throws OperationException, CheckedServiceException {
        return issue(receipt, ReceiptType.WYDANIE_PREZENTU, null);
    }

    public DataRecord acceptUsedPackaging(DataRecord receipt) throws OperationException, CheckedServiceException {
        return issue(receipt, ReceiptType.PRZYJECIE_ZUZYTYCH_OPAKOWAN, null);
    }

    public DataRecord issueDebitNote(DataRecord receipt) throws OperationException, CheckedServiceException {
        return issue(receipt, ReceiptType.NOTA_OBCIAZENIOWA, null);
    }

    /**
     * Saves the document (a record as ReceiptDao saves documents: header, DocItems, VAT and
     * payments) as one of the kind, numbered with the kind's pattern of Numeracja dokumentów, its
     * stock moved as for its type; linked to the document given (DocId) when there is one. Its
     * DocId and DocNumber.
     */
    private DataRecord issue(DataRecord document, ReceiptType kind, DataRecord linked) throws OperationException {
        // Works on the mutable form of the record that toMutable gives, with DocumentType set to
        // the issued kind.
        MutableDataRecord issued = ColumnMapFactory.toMutable(document);
        issued.put("DocumentType", kind.getCode());
        if (linked != null) {
            ArrayValue links = new ArrayValue(ColumnType.STRUCT);
            // One link, to the given record's DocId, typed with the issued kind's code.
            links.add(record("DocId", linked.getId("DocId"), "Type", kind.getCode()));
            issued.putArray("ConnectedDocumentTable", links);
        }
        int pos = MainApplication.getPosNumber();
        try {
            DataRecord saved = ReceiptDao.saveDocument(issued, ids.fromInt(pos), ids.fromInt(pos), pattern(kind.name()),
                    session, "", ids, 0, "", true, pos, true, false, null, pos, false, false, false);
            return record("DocId", saved.getId("DocId"), "DocNumber", saved.getString("DocNumber"));
        } catch (ExportException | DocumentSaveException | TransactionException | RuntimeException e) {
            throw rolledBack(e);
        }
    }
}
