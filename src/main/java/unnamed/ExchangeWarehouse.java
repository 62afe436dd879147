/*
 * Reads and writes the station's warehouse documents and lots for the data exchange, all through
 * SQL run by the inherited list, single, execute and save helpers. Export lists changed documents,
 * lots and settlements, and then serves each document in slices of PART_SIZE items. The last slice
 * sent is recorded per document in ExportPart, so a restarted export can continue after it. Import
 * resolves head-office documents by their ExternalId: a header is inserted or updated first, which
 * yields the DocumentId that the item, lot-removal, status and move calls then take. Documents are
 * keyed by PosId and ReceiptId, which split returns in that order.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.pos72db.ProgramParameter;
import pl.com.galnolix.pos72db.StockService;

/**
 * The station's warehouse documents (Receipt rows of types 1001 and on, their DocExt and
 * ReceiptItem rows) and lots (LotStore, LotClear) as the data exchange sends and takes them. A
 * document goes out in parts of PART_SIZE items, and the last part sent is kept (ExportPart) so
 * that an export resumes after it. A document of the head office is kept under its ExternalId.
 */
public class ExchangeWarehouse extends ExchangeStore implements ExportCursor {

    /** The items of one part of a document sent. */
    static final int PART_SIZE = 50;

    /**
     * PosId given to documents created here by importDocumentHeader; documents that already exist
     * keep their own PosId.
     */
    private final int posNumber;

    public ExchangeWarehouse(DbSession session, AppLogger logger, int posNumber) {
        super(session, logger);
        this.posNumber = posNumber;
    }

    // --- export ---

    /** The stock documents changed in the period: Docid, Type, ExternalId (empty when none), IsPending. */
    @Override
    public DeviceIterator getStockDocuments(ChangeSet from, ChangeSet until) throws ExportException {
        ArrayList<DataRecord> documents = new ArrayList<>();
        // Both period bounds are inclusive. The order by LastUpdate and then ReceiptId keeps the
        // listing stable when several documents share the same timestamp.
        for (DataRecord row : list("SELECT PosId, ReceiptId, Type, ExternalId, IsPending FROM Receipt WHERE Type >= 1001"
                + " AND LastUpdate >= :F AND LastUpdate <= :U ORDER BY LastUpdate, ReceiptId", "F", from, "U", until)) {
            // The external Docid is built from the PosId and ReceiptId pair, the same pair split
            // later takes apart. A null ExternalId is sent as an empty string.
            documents.add(record("Docid", ids.fromParts(row.getInt("PosId"), row.getInt("ReceiptId")), "Type",
                    row.getInteger("Type"), "ExternalId", row.getString("ExternalId") != null ? row.getString("ExternalId")
                            : "", "IsPending", row.getInteger("IsPending")));
        }
        return cursor(documents);
    }

    /** The lots not sent yet, made until the time: their product, document and item external ids. */
    @Override
    public DeviceIterator getNewLots(ChangeSet until) throws ExportException {
        // The aliases kt and kl are not declared in this text, so they must come from the joins
        // that externalKey appends. The select list and the kl.ExternalId IS NULL filter therefore
        // depend on the table and alias passed to those two calls. Status is 1 when
        // RemainingQuantity is set and 0 when it is null.
        return cursor(list("SELECT l.*, kt.ExternalId AS ProdExtId, r.ExternalId AS ReceiptExtId,"
                + " i.ExternalId AS ItemExtId, CASE WHEN l.RemainingQuantity IS NULL THEN 0 ELSE 1 END AS Status"
                + " FROM LotStore l LEFT JOIN Towar t ON l.ProductId = t.TowId" + externalKey("Towar", "t", "TowId")
                + externalKey("LotStore", "l", "LotId")
                + " LEFT JOIN Receipt r ON l.PosId = r.PosId AND l.ReceiptId = r.ReceiptId"
                + " LEFT JOIN ReceiptItem i ON l.ReceiptItemId = i.ReceiptItemId"
                + " WHERE kl.ExternalId IS NULL AND l.Creation <= :U ORDER BY l.LotId", "U", until));
    }

    /** The settlements of lots changed in the period, with the external id of their document. */
    @Override
    public DeviceIterator getLotSettlements(ChangeSet from, ChangeSet until) throws ExportException {
        // The lower-case lotid and receiptitemid aliases repeat columns already in c.*, so readers
        // expecting those exact keys find them.
        return cursor(list("SELECT c.*, c.LotId AS lotid, c.ReceiptItemId AS receiptitemid, r.ExternalId AS"
                + " ReceiptExternalId FROM LotClear c LEFT JOIN Receipt r ON c.PosId = r.PosId AND c.ReceiptId ="
                + " r.ReceiptId WHERE c.LastUpdate >= :F AND c.LastUpdate <= :U ORDER BY c.LotClearId", "F", from,
                "U", until));
    }

    /**
     * Returns -2 both when the document has no ExportPart row and when its LastPart is null.
     */
    @Override
    public int getLastExportedPart(DocumentId documentId) throws ExportException {
        int[] key = split(documentId);
        DataRecord row = single("SELECT LastPart FROM ExportPart WHERE PosId = :P AND ReceiptId = :R", "P", key[0],
                "R", key[1]);
        return row != null && row.getInteger("LastPart") != null ? row.getInt("LastPart") : -2;
    }

    @Override
    public void setLastExportedPart(DocumentId documentId, int part) throws ExportException {
        // Works as an upsert: when the UPDATE reports 0 rows changed, the row is inserted. This
        // keeps a single ExportPart row per document.
        int[] key = split(documentId);
        if (execute("UPDATE ExportPart SET LastPart = :L WHERE PosId = :P AND ReceiptId = :R", "L", part, "P", key[0],
                "R", key[1]) == 0) {
            execute("INSERT INTO ExportPart (PosId, ReceiptId, LastPart) VALUES (:P, :R, :L)", "P", key[0], "R",
                    key[1], "L", part);
        }
    }

    /**
     * The header of the document with the items of the part (DocItems): docid (its ExternalId,
     * empty when none), DocNumber, IsActive, MMid, the dates, and LastPart when no items follow.
     */
    @Override
    public DataRecord getDocumentPart(DocumentId documentId, int part, boolean withIndexes) throws ExportException {
        // Every call loads all of the document's items and then slices them, so the same ORDER BY
        // must hold between calls or the parts would overlap.
        int[] key = split(documentId);
        DataRecord header = single("SELECT r.*, d.IssueDateTime, d.DeliveryDateTime, d.Status FROM Receipt r"
                + " LEFT JOIN DocExt d ON r.PosId = d.PosId AND r.ReceiptId = d.ReceiptId WHERE r.PosId = :P"
                + " AND r.ReceiptId = :R", "P", key[0], "R", key[1]);
        if (header == null) {
            throw new ExportException("Brak dokumentu " + documentId);
        }
        ArrayList<DataRecord> items = list("SELECT i.*, kt.ExternalId AS ProductExtId FROM ReceiptItem i"
                + " LEFT JOIN Towar t ON i.ProductId = t.TowId" + externalKey("Towar", "t", "TowId") + " WHERE i.PosId = :P AND i.ReceiptId = :R"
                + " ORDER BY i.Ordinal, i.ReceiptItemId", "P", key[0], "R", key[1]);
        // part must be 0 or more. With 120 items, part 1 gives items 50 to 99 and LastPart false,
        // and part 2 gives items 100 to 119 and LastPart true. Part 5 is clamped to 120..120,
        // which gives an empty DocItems list and LastPart true.
        int first = Math.min(items.size(), part * PART_SIZE);
        int last = Math.min(items.size(), first + PART_SIZE);
        // MMid joins the local key as PosId;ReceiptId, for example 3;17, while docid carries the
        // head-office ExternalId or an empty string.
        MutableDataRecord document = record("docid", header.getString("ExternalId") != null
                ? header.getString("ExternalId") : "", "DocNumber", header.getString("DocNr"), "Type",
                header.getInteger("Type"), "IsActive", header.getInteger("isActive"), "MMid", key[0] + ";" + key[1],
                "IssueDateTime", header.getDate("IssueDateTime"), "DeliveryDateTime", header.getDate("DeliveryDateTime"),
                "Part", part, "LastPart", last >= items.size(), "DocItems",
                ColumnMapFactory.create(items.subList(first, last)));
        return document;
    }

    @Override
    public void setPendingState(DocumentId documentId, int pending) throws ExportException {
        int[] key = split(documentId);
        execute("UPDATE Receipt SET IsPending = :I WHERE PosId = :P AND ReceiptId = :R", "I", pending, "P", key[0],
                "R", key[1]);
    }

    @Override
    public void setExternalId(DocumentId documentId, String externalId) throws ExportException {
        // Passes a null change, so the COALESCE in assignExternalId leaves LastUpdate as it was.
        assignExternalId(documentId, externalId, null);
    }

    /** The external id, and the time of the change the head office names (kept when null). */
    @Override
    public void assignExternalId(DocumentId documentId, String externalId, ChangeSet change) throws ExportException {
        int[] key = split(documentId);
        // COALESCE keeps the current LastUpdate when change is null. A document is tagged this way
        // without showing up again in the next getStockDocuments period.
        execute("UPDATE Receipt SET ExternalId = :E, LastUpdate = COALESCE(:C, LastUpdate) WHERE PosId = :P"
                + " AND ReceiptId = :R", "E", externalId, "C", change, "P", key[0], "R", key[1]);
    }

    @Override
    public void setLotExternalId(Integer lotId, String externalId) throws ExportException {
        setExternalId("LotStore", lotId, externalId);
    }

    // --- parameters ---

    @Override
    public String getParameter(ProgramParameter parameter) throws ExportException {
        return getValue(parameter.getScope(), parameter.name());
    }

    /** The value under the local name, in the scope of the parameter of that name ("_pcm" else). */
    @Override
    public void setParameter(String name, String value) throws ExportException {
        // Names are compared case-insensitively, and when several parameters match, the last one
        // decides the scope. The value is still stored under the name exactly as given.
        String scope = "_pcm";
        for (ProgramParameter parameter : ProgramParameter.values()) {
            if (parameter.name().equalsIgnoreCase(name)) {
                scope = parameter.getScope();
            }
        }
        setValue(scope, name, value);
    }

    @Override
    public HashMap<String, String> getParameters() throws ExportException {
        HashMap<String, String> values = new HashMap<>();
        // Only the _pcm group is returned, so values that setParameter put in another scope are
        // absent from this map.
        for (DataRecord row : list("SELECT Nazwa, Wartosc FROM ParamConfig WHERE Grupa = '_pcm'")) {
            values.put(row.getString("Nazwa"), row.getString("Wartosc"));
        }
        return values;
    }

    // --- import ---

    /** A comment (DocType, Text) joins the comments of its kind of document (DocumentSettings). */
    @Override
    public void importDocumentComment(DataRecord comment) throws ExportException {
        DataRecord settings = single("SELECT Texts FROM DocumentSettings WHERE DocType = :T", "T",
                comment.getString("DocType"));
        // Builds the new list by appending the text with a ; separator, or uses the text alone
        // when there is no stored list or it is empty.
        String texts = settings == null || settings.getString("Texts") == null || settings.getString("Texts").isEmpty()
                ? comment.getString("Text") : settings.getString("Texts") + ";" + comment.getString("Text");
        // A save happens only when the text is not already an entry. With Texts A;B, the text B is
        // found as ;B; inside ;A;B; and nothing is saved. The text C saves A;B;C.
        if (settings == null || !(";" + settings.getString("Texts") + ";").contains(";" + comment.getString("Text") + ";")) {
            save("DocumentSettings", "DocType", comment.getString("DocType"), record("Texts", texts), null);
        }
    }

    @Override
    public Integer resolvePosId(String externalId) throws ExportException {
        return idOf("Pos", "PosId", externalId);
    }

    /** A contract (ExternalId, Name, ContractType, ContractStart, ContractEnd); ContractId of it. */
    @Override
    public DataRecord importContract(DataRecord contract) throws ExportException {
        // Optional fields that are absent are stored as null. Each import marks the contract
        // active and stamps LastUpdate with the current time.
        Integer id = saveByExternalId("Contract", "ContractId", true, contract.getString("ExternalId"),
                record("Name", text(contract, "Name"), "ContractType", contract.has("ContractType")
                        ? contract.getInteger("ContractType") : null, "ContractStart", contract.has("ContractStart")
                        ? contract.getDate("ContractStart") : null, "ContractEnd", contract.has("ContractEnd")
                        ? contract.getDate("ContractEnd") : null, "LastUpdate", new Date(), "IsActive", 1));
        return record("ContractId", ids.fromInt(id));
    }

    /** The prices (ProductExtId, Price, PercentDiscount) of the contract replace those it had. */
    @Override
    public void importContractItems(DocumentId contractId, RecordArray items) throws ExportException {
        for (int i = 0; i < items.size(); i++) {
            DataRecord item = (DataRecord) items.get(i);
            // An unknown ProductExtId gives a null product. The DELETE then matches no row,
            // because = NULL is never true in SQL.
            Integer product = idOf("Towar", "TowId", item.getString("ProductExtId"));
            // The delete before the insert makes the price per product replace the old one. When a
            // product appears twice in items, the later entry wins.
            execute("DELETE FROM ContractProduct WHERE ContractId = :C AND ProductId = :T", "C", contractId, "T", product);
            execute("INSERT INTO ContractProduct (ContractId, ProductId, Price, PercentDiscount) VALUES (:C, :T, :Pr,"
                    + " :D)", "C", contractId, "T", product, "Pr", item.getDecimal("Price"), "D",
                    item.has("PercentDiscount") ? item.getDecimal("PercentDiscount") : null);
        }
    }

    /** A document with lots may change its warehouse while none of its lots was used. */
    @Override
    public boolean canChangeWarehouse(int documentType, String externalId) throws ExportException {
        DataRecord document = findDocumentByExternalId(externalId);
        // An unknown document has no lots yet, so a move is allowed.
        if (document == null) {
            return true;
        }
        // One lot row with ClearedQuantity above 0 is enough to refuse the change.
        DataRecord used = single("SELECT LotId FROM LotStore WHERE PosId = :P AND ReceiptId = :R AND ClearedQuantity > 0",
                "P", document.getInt("PosId"), "R", document.getInt("ReceiptId"));
        return used == null;
    }

    @Override
    public DataRecord findDocumentByExternalId(String externalId) throws ExportException {
        return single("SELECT PosId, ReceiptId, Type FROM Receipt WHERE ExternalId = :E", "E", externalId);
    }

    /**
     * Saves the header (ExternalId, Type, DocNumber, IssueDateTime, DeliveryDateTime, Value) of a
     * document of the head office. Null when the document is here and the options do not allow
     * updates (UpdateAllowed); PominDokument (reason 1) when it was issued more than beforeDays
     * days ago; else DocId and Type, with PoleZmianaBezZmian and OstKolejnosc when it is here.
     */
    @Override
    public DataRecord importDocumentHeader(DataRecord header, boolean changeWarehouse, int beforeDays,
            AppLogger logger, DataRecord options, boolean withLots) throws ExportException {
        String externalId = header.getString("ExternalId");
        DataRecord existing = findDocumentByExternalId(externalId);
        // An existing document counts as fixed unless options has UpdateAllowed set to true.
        if (existing != null && !(options.has("UpdateAllowed") && options.getBoolean("UpdateAllowed"))) {
            return null;
        }
        // A header without IssueDateTime is dated now, both for the age check and for
        // OperationDate.
        Date issued = header.has("IssueDateTime") ? header.getDate("IssueDateTime") : new Date();
        // A negative beforeDays turns the age check off. It runs before any write, so a skipped
        // document leaves no Receipt or DocExt row behind.
        if (beforeDays >= 0 && ChangeSetFactory.now().daysBetween(ChangeSetFactory.fromDate(issued)) > beforeDays) {
            return record("PominDokument", true, "PominDokumentPowod", 1, "PominDokumentData", issued);
        }
        int type = header.getInt("Type");
        int receiptId;
        if (existing == null) {
            // The value execute returns for this INSERT is used as the new ReceiptId. The DocExt
            // row then reuses it and starts with Status 1.
            receiptId = execute("INSERT INTO Receipt (PosId, Type, ExternalId, DocNr, OperationDate, TotalBrutto, Creation,"
                    + " LastUpdate, IsPending) VALUES (:P, :T, :E, :N, :D, :V, :Now, :Now, 0)", "P", posNumber, "T", type,
                    "E", externalId, "N", text(header, "DocNumber"), "D", issued, "V", header.has("Value")
                    ? header.getDecimal("Value") : null, "Now", new Date());
            execute("INSERT INTO DocExt (PosId, ReceiptId, IssueDateTime, DeliveryDateTime, ExternalDocNumber, Status)"
                    + " VALUES (:P, :R, :I, :D, :N, 1)", "P", posNumber, "R", receiptId, "I", issued, "D",
                    header.has("DeliveryDateTime") ? header.getDate("DeliveryDateTime") : null, "N",
                    text(header, "DocNumber"));
        } else {
            // An existing document keeps its PosId, ReceiptId and type. Only DocNr and LastUpdate
            // change.
            receiptId = existing.getInt("ReceiptId");
            execute("UPDATE Receipt SET DocNr = :N, LastUpdate = :Now WHERE PosId = :P AND ReceiptId = :R", "N",
                    text(header, "DocNumber"), "Now", new Date(), "P", existing.getInt("PosId"), "R", receiptId);
        }
        DocumentId id = ids.fromParts(existing != null ? existing.getInt("PosId") : posNumber, receiptId);
        MutableDataRecord result = record("DocId", id, "Type", type);
        if (existing != null) {
            result.put("PoleZmianaBezZmian", true);
            // MAX over no rows still returns one row with a null Last, so lastItem is never null
            // here. OstKolejnosc is set only when numbered items exist, for example Last 12 when
            // the item ExternalIds go up to 12.
            DataRecord lastItem = single("SELECT MAX(CAST(ExternalId AS INT)) AS Last FROM ReceiptItem WHERE PosId = :P"
                    + " AND ReceiptId = :R", "P", existing.getInt("PosId"), "R", receiptId);
            if (lastItem.getInteger("Last") != null) {
                result.put("OstKolejnosc", lastItem.getInteger("Last"));
            }
        }
        logger.log(Level.INFO, "Dokument centrali " + text(header, "DocNumber") + " zapisany jako " + id);
        return result;
    }

    /** 1 when the document has items already (they are matched by ExternalId), else 0. */
    @Override
    public int getItemMappingMode(DocumentId documentId) throws ExportException {
        // Builds the full mapping only to test whether it is empty.
        return getItemMapping(documentId).isEmpty() ? 0 : 1;
    }

    @Override
    public HashMap<String, Integer> getItemMapping(DocumentId documentId) throws ExportException {
        int[] key = split(documentId);
        HashMap<String, Integer> mapping = new HashMap<>();
        // Items without an ExternalId are left out, so they can never be matched and updated by
        // importDocumentItems.
        for (DataRecord row : list("SELECT ExternalId, ReceiptItemId FROM ReceiptItem WHERE PosId = :P AND ReceiptId = :R"
                + " AND ExternalId IS NOT NULL", "P", key[0], "R", key[1])) {
            mapping.put(row.getString("ExternalId"), row.getInteger("ReceiptItemId"));
        }
        return mapping;
    }

    /**
     * Saves the items (ExternalId, ProductExtId, Quantity, Price, VatRate): an item the mapping
     * has is changed, another added. The ids of the items saved.
     */
    @Override
    public Set<Integer> importDocumentItems(DocumentId documentId, int documentType, int mappingMode, RecordArray items,
            int deliveryInTransit, HashMap<String, Integer> mapping, boolean withLots) throws ExportException {
        int[] key = split(documentId);
        HashSet<Integer> saved = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            DataRecord item = (DataRecord) items.get(i);
            // Resolves the product first: an unknown product stops the import at that item, and
            // items saved before it stay saved.
            Integer product = idOf("Towar", "TowId", item.getString("ProductExtId"));
            if (product == null) {
                throw new ExportException("Pozycja " + item.getString("ExternalId") + ": brak towaru "
                        + item.getString("ProductExtId"));
            }
            BigDecimal quantity = item.getDecimal("Quantity");
            // A missing Price counts as zero. TotalBrutto is price times quantity, for example
            // 2.50 × 4 = 10.00.
            BigDecimal price = item.has("Price") ? item.getDecimal("Price") : BigDecimal.ZERO;
            Integer itemId = mapping.get(item.getString("ExternalId"));
            if (itemId != null) {
                execute("UPDATE ReceiptItem SET ProductId = :T, Quantity = :Q, SellPrice = :Pr, TotalBrutto = :V"
                        + " WHERE ReceiptItemId = :I", "T", product, "Q", quantity, "Pr", price, "V",
                        price.multiply(quantity), "I", itemId);
            } else {
                // Ordinal is the item's ExternalId read as a number, so new items need numeric
                // ExternalIds, or Integer.valueOf throws NumberFormatException. The value execute
                // returns is taken as the new item id.
                itemId = execute("INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, ExternalId, Ordinal, Quantity,"
                        + " SellPrice, VatRate, TotalBrutto) VALUES (:P, :R, :T, :E, :O, :Q, :Pr, :Vat, :V)", "P", key[0],
                        "R", key[1], "T", product, "E", item.getString("ExternalId"), "O",
                        Integer.valueOf(item.getString("ExternalId")), "Q", quantity, "Pr", price, "Vat",
                        item.has("VatRate") ? item.getDecimal("VatRate") : null, "V", price.multiply(quantity));
            }
            // Ids from both the update and the insert path are collected, so the set holds every
            // item this call touched.
            saved.add(itemId);
        }
        return saved;
    }

    /** Deletes the lots of the document's items given. */
    @Override
    public void removeUnusedLots(DocumentId documentId, HashSet<Integer> positions, AppLogger logger)
            throws ExportException {
        int[] key = split(documentId);
        ArrayList<Object> args = new ArrayList<>();
        // The IN list text comes from in(), which is given args to fill. The P and R name-value
        // pairs are added after it.
        String in = in(positions.iterator(), args);
        args.add("P");
        args.add(key[0]);
        args.add("R");
        args.add(key[1]);
        int removed = execute("DELETE FROM LotStore WHERE PosId = :P AND ReceiptId = :R AND ReceiptItemId IN (" + in
                + ")", args.toArray());
        logger.log(Level.INFO, "Dokument " + documentId + ": usunięto partii " + removed);
    }

    @Override
    public void setDocumentStatus(DocumentId documentId, int status) throws ExportException {
        int[] key = split(documentId);
        execute("UPDATE DocExt SET Status = :S WHERE PosId = :P AND ReceiptId = :R", "S", status, "P", key[0], "R",
                key[1]);
    }

    /** The program parameter DocumentMoveDisabled (1: the documents of the head office stay where they are). */
    @Override
    public boolean isDocumentMoveDisabled() throws ExportException {
        // Only the exact text 1 counts as disabled; a missing value or any other text does not.
        return "1".equals(getValue("_pcm", "DocumentMoveDisabled"));
    }

    /** Books the document's items into the stock of its store (StockService), once: its status becomes 2. */
    @Override
    public void moveDocument(DocumentId documentId) throws ExportException {
        int[] key = split(documentId);
        // The inner join needs a DocExt row, so a document without one, like one not found at all,
        // is returned from silently.
        DataRecord header = single("SELECT r.StoreId, d.Status FROM Receipt r JOIN DocExt d ON r.PosId = d.PosId AND"
                + " r.ReceiptId = d.ReceiptId WHERE r.PosId = :P AND r.ReceiptId = :R", "P", key[0], "R", key[1]);
        // Status 2 marks a document already booked, which makes repeated calls do nothing.
        if (header == null || Integer.valueOf(2).equals(header.getInteger("Status"))) {
            return;
        }
        try {
            // A document without a StoreId is booked into store 1.
            StockService.applyDocument(documentId, "", ids.fromInt(header.getInteger("StoreId") != null
                    ? header.getInt("StoreId") : 1), false, session, ids, "", false, false);
        } catch (RecordException | DbConnectionException | DbException e) {
            throw new ExportException(e.getMessage(), e);
        }
        // The status changes only after StockService succeeds. After a failure it stays below 2,
        // so a later call books the document again.
        setDocumentStatus(documentId, 2);
    }

    /** A lot (LotExtId, LotNr, ProductExtId, Quantity, PurchasePrice, ExpireDate) of the head office. */
    @Override
    public void importLot(DataRecord lot, AppLogger logger) throws ExportException {
        // The lot is saved under its head-office LotExtId and starts with RemainingQuantity equal
        // to Quantity. It is marked Origin 1 and stamped with the current time as Creation.
        saveByExternalId("LotStore", "LotId", true, lot.getString("LotExtId"), record("LotNr", text(lot, "LotNr"), "ProductId",
                idOf("Towar", "TowId", text(lot, "ProductExtId")), "Quantity", lot.getDecimal("Quantity"),
                "RemainingQuantity", lot.getDecimal("Quantity"), "PurchasePrice", lot.has("PurchasePrice")
                ? lot.getDecimal("PurchasePrice") : null, "ExpireDate", lot.has("ExpireDate") ? lot.getDate("ExpireDate")
                : null, "Creation", new Date(), "Origin", 1));
    }
}
