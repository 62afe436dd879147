/*
 * Reads and writes the side data of receipts: their typed texts, their links to other receipts,
 * their VAT totals and the yearly counters that number them, and it also creates whole documents.
 * A document is named by a DocumentId that the PosCache splits into PosId and ReceiptId, and
 * keyParams builds that pair as the first two parameters of most queries. createDocument draws on
 * the rest: nextCounter gives the number, then the Receipt, ReceiptItem, DocItemExt and
 * ReceiptToReceipt rows are written in that order. Every inner call gets release false, so one
 * session carries the whole sequence, and each public method with release lets the session go at
 * the end, even on failure.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.Amount;
import unnamed.ArrayValue;
import unnamed.CashbackAmount;
import unnamed.ChangeSet;
import unnamed.ChangeSetFactory;
import unnamed.ColumnType;
import unnamed.DataRecord;
import unnamed.DbConnectionException;
import unnamed.DbException;
import unnamed.DbSession;
import unnamed.DbStateException;
import unnamed.DbUtil;
import unnamed.DeviceIterator;
import unnamed.DocumentId;
import unnamed.DocumentNumberData;
import unnamed.DocumentNumbers;
import unnamed.MutableDataRecord;
import unnamed.PosCache;
import unnamed.PosCacheFactory;
import unnamed.PrintDataMapper;
import unnamed.RecordArray;
import unnamed.RecordException;
import unnamed.Records;
import unnamed.SqlParam;

/**
 * Texts (ReceiptDescription), links (ReceiptToReceipt), VAT totals (ReceiptVat) and counters
 * (DocCounter) of documents, and documents created for a category. Each method releases the
 * session at the end when asked.
 */
public final class DocumentService {

    /** Link type from a formula document to the document it was made for. */
    private static final int FORMULA_LINK_TYPE = 20;

    private DocumentService() {
    }

    /** The text of the given type, or "" when the document has none. */
    public static String getDescription(DbSession session, DocumentId documentId, int type, PosCache cache,
            boolean release) {
        // DescType goes after the key pair, so the PosId, ReceiptId order from keyParams stays as
        // it is.
        ArrayList<SqlParam> params = keyParams(cache, documentId);
        params.add(DbUtil.param("DescType", type));
        DataRecord row = DbUtil.querySingle(session, "SELECT Description FROM ReceiptDescription"
                + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId AND DescType = :DescType", params, null, release);
        // A missing row and a Description read as null both give "", so callers never get null.
        return row == null || row.getString("Description") == null ? "" : row.getString("Description");
    }

    /** Every text of the document as records of Type and Description, by type. */
    public static RecordArray getDescriptions(DbSession session, DocumentId documentId, PosCache cache,
            boolean release) {
        // The columns are renamed to Type and Description so each row can go into the array as it
        // is, ordered by DescType.
        DeviceIterator cursor = DbUtil.query(session, "SELECT DescType AS Type, Description FROM ReceiptDescription"
                + " WHERE PosId = :PosId AND ReceiptId = :ReceiptId ORDER BY DescType", keyParams(cache, documentId),
                null, release);
        ArrayValue descriptions = new ArrayValue(ColumnType.STRUCT);
        try {
            while (cursor.hasNext()) {
                descriptions.add(cursor.next());
            }
        } finally {
            // Closed in finally; the cursor was opened with release, so with release true this
            // close is what lets the session go.
            cursor.close();
        }
        // Empty, not null, when the document has no texts.
        return descriptions;
    }

    /**
     * Adds a text of the given type. It is stored under the document's receipt number on posId,
     * the POS the document is numbered on, or on the document's own POS when posId is null. With
     * replace the texts of that type are removed first.
     */
    public static void addDescription(DbSession session, DocumentId documentId, DocumentId posId, int type,
            String text, boolean replace, boolean release) {
        try {
            // This method takes no cache argument and uses the shared instance from
            // PosCacheFactory.
            PosCache cache = PosCacheFactory.getInstance();
            ArrayList<SqlParam> params = keyParams(cache, documentId);
            if (posId != null) {
                // Replaces the first parameter, which keyParams always makes PosId; ReceiptId
                // stays that of documentId, so the text lands under the same receipt number on the
                // other POS.
                params.set(0, DbUtil.param("PosId", cache.toInt(posId)));
            }
            params.add(DbUtil.param("DescType", type));
            params.add(DbUtil.param("Description", text));
            // The DELETE uses the same list as the INSERT, so it targets exactly the PosId,
            // ReceiptId and type that the new text is stored under.
            if (replace) {
                DbUtil.execute(session, "DELETE FROM ReceiptDescription WHERE PosId = :PosId"
                        + " AND ReceiptId = :ReceiptId AND DescType = :DescType", params, "", false);
            }
            DbUtil.execute(session, "INSERT INTO ReceiptDescription (PosId, ReceiptId, DescType, Description)"
                    + " VALUES (:PosId, :ReceiptId, :DescType, :Description)", params, "", false);
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    public static void deleteDescription(DbSession session, DocumentId documentId, int type, PosCache cache,
            boolean release) {
        // Passing type as both bounds makes the BETWEEN range one type wide.
        deleteDescriptions(session, documentId, type, type, cache, release);
    }

    /** Removes the customer data printed on the document (PrintDataMapper). */
    public static void deleteCustomerDescriptions(DbSession session, DocumentId documentId, PosCache cache,
            boolean release) {
        // The range covers FIELD_COUNT types in a row: with start s and FIELD_COUNT 3, the types
        // s, s+1 and s+2 are removed.
        deleteDescriptions(session, documentId, PrintDataMapper.CUSTOMER_TYPES_FROM,
                PrintDataMapper.CUSTOMER_TYPES_FROM + PrintDataMapper.FIELD_COUNT - 1, cache, release);
    }

    /** Removes the tax payer data printed on the document (PrintDataMapper). */
    public static void deleteTaxPayerDescriptions(DbSession session, DocumentId documentId, PosCache cache,
            boolean release) {
        // The same range rule as for the customer, counted from the tax payer start.
        deleteDescriptions(session, documentId, PrintDataMapper.TAX_PAYER_TYPES_FROM,
                PrintDataMapper.TAX_PAYER_TYPES_FROM + PrintDataMapper.FIELD_COUNT - 1, cache, release);
    }

    private static void deleteDescriptions(DbSession session, DocumentId documentId, int fromType, int toType,
            PosCache cache, boolean release) {
        ArrayList<SqlParam> params = keyParams(cache, documentId);
        params.add(DbUtil.param("FromType", fromType));
        params.add(DbUtil.param("ToType", toType));
        // BETWEEN includes both ends; release is passed on, so the session is let go after this
        // single statement.
        DbUtil.execute(session, "DELETE FROM ReceiptDescription WHERE PosId = :PosId AND ReceiptId = :ReceiptId"
                + " AND DescType BETWEEN :FromType AND :ToType", params, "", release);
    }

    /**
     * The documents linked with this one, as records of DocId, Type (the link type), DocNr and
     * DocumentType. Without incoming these are the documents this one links to, with incoming the
     * documents that link to this one. linkType -1 gives every type.
     */
    public static RecordArray getConnectedDocuments(DocumentId documentId, DbSession session, PosCache cache,
            int linkType, boolean incoming, boolean release) throws RecordException {
        try {
            // ReceiptToReceipt names one side PosId, ReceiptId and the other PosId2, ReceiptId2;
            // these suffixes choose which side is matched (self) and which side is returned
            // (other).
            String self = incoming ? "2" : "";
            // For outgoing links self is "" and other is "2", so rows whose PosId is this document
            // yield PosId2; incoming swaps the two.
            String other = incoming ? "" : "2";
            int[] parts = cache.split(documentId);
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosId", parts[0]));
            params.add(DbUtil.param("ReceiptId", parts[1]));
            // Type is bound even for -1, but the SQL refers to it only when a type is asked for.
            params.add(DbUtil.param("Type", linkType));
            // LEFT JOIN keeps a link whose target has no Receipt row; DocNr and DocumentType then
            // come from NULL columns.
            DeviceIterator cursor = DbUtil.query(session, "SELECT l.PosId" + other + " AS LinkedPosId, l.ReceiptId"
                    + other + " AS LinkedReceiptId, l.Type, r.DocNr, r.Type AS DocumentType FROM ReceiptToReceipt l"
                    + " LEFT JOIN Receipt r ON (r.PosId = l.PosId" + other + " AND r.ReceiptId = l.ReceiptId" + other
                    + ") WHERE l.PosId" + self + " = :PosId AND l.ReceiptId" + self + " = :ReceiptId"
                    + (linkType == -1 ? "" : " AND l.Type = :Type") + " ORDER BY LinkedPosId, LinkedReceiptId", params,
                    null, false);
            ArrayValue documents = new ArrayValue(ColumnType.STRUCT);
            try {
                while (cursor.hasNext()) {
                    DataRecord row = cursor.next();
                    MutableDataRecord document = new MutableDataRecord();
                    // The two linked parts are joined back into a DocumentId through the cache.
                    document.put("DocId", cache.fromParts(row.getInt("LinkedPosId"), row.getInt("LinkedReceiptId")));
                    document.put("Type", row.getInt("Type"));
                    document.put("DocNr", row.getString("DocNr"));
                    document.put("DocumentType", row.getInt("DocumentType"));
                    documents.add(document);
                }
            } finally {
                cursor.close();
            }
            return documents;
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /**
     * Writes the VAT totals of the document, one row per record of VatRateValue (VatRateTaxFree 1
     * stores rate -1), TotalRetailNetto, TotalRetailBrutto and TotalRetailVat. With replace the
     * rows already stored are removed first.
     */
    public static void saveVatRates(DocumentId documentId, RecordArray vatRates, DbSession session, PosCache cache,
            boolean replace, boolean release) throws RecordException {
        try {
            // split may throw RecordException, which this method declares rather than wrapping.
            int[] parts = cache.split(documentId);
            ArrayList<SqlParam> key = DbUtil.newParams();
            key.add(DbUtil.param("PosId", parts[0]));
            key.add(DbUtil.param("ReceiptId", parts[1]));
            if (replace) {
                // Removes every VAT row of the document, not only the rates being written.
                DbUtil.execute(session, "DELETE FROM ReceiptVat WHERE PosId = :PosId AND ReceiptId = :ReceiptId", key,
                        "", false);
            }
            // An empty vatRates writes nothing, and with replace the document is then left without
            // VAT rows.
            for (int i = 0; i < vatRates.size(); i++) {
                DataRecord vatRate = (DataRecord) vatRates.get(i);
                // VatRateTaxFree counts only when it is present and equal to 1; any other value
                // keeps the record's VatRateValue.
                boolean taxFree = vatRate.has("VatRateTaxFree") && vatRate.getInt("VatRateTaxFree").intValue() == 1;
                // A fresh copy of the key for each rate, so the values added for one rate never
                // reach the next INSERT.
                ArrayList<SqlParam> params = new ArrayList<>(key);
                // A tax free row stores -1 as the rate, and its VatRateValue is then not read at
                // all.
                params.add(DbUtil.param("VatRate",
                        taxFree ? Amount.parse("-1") : Amount.of(vatRate.getDecimal("VatRateValue"))));
                params.add(DbUtil.param("TotalNetto", Amount.of(vatRate.getDecimal("TotalRetailNetto"))));
                params.add(DbUtil.param("TotalBrutto", Amount.of(vatRate.getDecimal("TotalRetailBrutto"))));
                params.add(DbUtil.param("TotalVat", Amount.of(vatRate.getDecimal("TotalRetailVat"))));
                DbUtil.execute(session, "INSERT INTO ReceiptVat (PosId, ReceiptId, VatRate, TotalNetto, TotalBrutto,"
                        + " TotalVat) VALUES (:PosId, :ReceiptId, :VatRate, :TotalNetto, :TotalBrutto, :TotalVat)", params,
                        "", false);
            }
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /** Whether the document asks that its items leave the stock unchanged. */
    public static boolean isStockChangeDisabled(DataRecord document) {
        String key = "NotChangeStockOnPcmSynchronization";
        // Boolean.TRUE.equals treats a missing or null value like false.
        return document.has(key) && Boolean.TRUE.equals(document.getBoolean(key));
    }

    /**
     * The next counter of documents of the type in the year of yearStart: 1 for the first. Unless
     * preview, the counter is used up (DocCounter), so each call gives the following number.
     *
     * @throws DbConnectionException when the connection to the database is lost
     */
    public static int nextCounter(int documentType, ChangeSet yearStart, DbSession session, boolean preview,
            boolean release) throws DbConnectionException {
        try {
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("DocType", documentType));
            // Counters are kept per type and calendar year, and the year is taken from yearStart.
            params.add(DbUtil.param("CounterYear", yearStart.getYear()));
            // Unless this is a preview, the row is incremented first; an UPDATE that changes no
            // row means this type and year have no row yet, so one is inserted already at 1.
            if (!preview && DbUtil.execute(session, "UPDATE DocCounter SET Counter = Counter + 1"
                    + " WHERE DocType = :DocType AND CounterYear = :CounterYear", params, "", false) == 0) {
                DbUtil.execute(session, "INSERT INTO DocCounter (DocType, CounterYear, Counter)"
                        + " VALUES (:DocType, :CounterYear, 1)", params, "", false);
            }
            // Read after the write, so the number returned is the one just stored.
            DataRecord row = DbUtil.querySingle(session, "SELECT Counter FROM DocCounter"
                    + " WHERE DocType = :DocType AND CounterYear = :CounterYear", params, null, false);
            // 0 stands for no row, which happens in a preview of a year with no documents.
            int counter = row == null ? 0 : row.getInt("Counter").intValue();
            // A preview adds 1 without writing: a stored 7 gives 8 in a preview, while a real call
            // moves the row to 8 and also returns 8; with no row a preview gives 1, the same value
            // the insert would store.
            return preview ? counter + 1 : counter;
        } catch (DbException e) {
            // SQLSTATE class 08 is the SQL standard's connection exception class, so only those
            // causes become DbConnectionException, and other failures are rethrown unchanged.
            if (e.getCause() instanceof SQLException && ((SQLException) e.getCause()).getSQLState() != null
                    && ((SQLException) e.getCause()).getSQLState().startsWith("08")) {
                throw new DbConnectionException(e.getMessage(), e);
            }
            throw e;
        } finally {
            if (release) {
                session.release();
            }
        }
    }

    /**
     * The code of the counter kind (DocumentKindMapper) a document type is numbered with: VAT
     * invoices (31) share the counter of sales documents (1); other types are their own code.
     */
    public static int toKindCode(int documentType) {
        // toKindCode(31) gives 1, while toKindCode(1020) stays 1020.
        return documentType == 31 ? 1 : documentType;
    }

    /**
     * Saves document as a new document of the category on POS posId, numbered with the category's
     * counter and pattern (or its own DocNumber), and links it to the document parentId when given.
     * Items are read from DocItems: ProductId, Quantity (positive for what is made, negative for
     * what is used), VatRateValue and PurchasePriceNetto (both optional). With autoPurchasePrice
     * the purchase price of a single incoming item is the value of the outgoing items divided by
     * its quantity. WarehouseId and OperationDate of the document are kept when given.
     *
     * @param message put before the database's text when a statement fails
     * @param inTransaction run in a transaction of its own (committed here)
     * @return DocId, DocNumber and DocItems: each item with its ReceiptItemId
     */
    public static DataRecord createDocument(DataRecord document, DocumentCategory category, DbSession session,
            String message, DocumentId posId, DocumentId parentId, boolean inTransaction, boolean release,
            boolean autoPurchasePrice) throws RecordException, DbConnectionException {
        // As in DocumentRepository.save, transaction and done together decide the rollback in
        // finally.
        boolean transaction = false;
        boolean done = false;
        try {
            if (inTransaction) {
                session.beginTransaction();
                transaction = true;
            }
            PosCache cache = PosCacheFactory.getInstance();
            // One now value serves the counter year, the date of the number, the default
            // OperationDate and both Creation and LastUpdate, so they all agree.
            ChangeSet now = ChangeSetFactory.now();
            // The counter for 1 January of the current year is taken before DocNumber is checked,
            // so it advances and is stored in the DocCounter column even when the document brings
            // its own number.
            int counter = nextCounter(category.getDocumentType(), ChangeSetFactory.of(now.getYear(), 1, 1), session,
                    false, false);
            String docNumber;
            // A given DocNumber is used as it is, with no check against the pattern or against
            // other numbers.
            if (document.has("DocNumber")) {
                docNumber = document.getString("DocNumber");
            } else {
                DocumentNumberData numberData = DocumentNumbers.create();
                numberData.setCounter(counter);
                // Counter and sequence both receive the same counter value for the pattern.
                numberData.setSequence(counter);
                numberData.setDate(now);
                numberData.setPosNumber(cache.toInt(posId));
                docNumber = DocumentNumbers.format(category.getNumberPattern(), numberData);
            }
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosId", cache.toInt(posId)));
            params.add(DbUtil.param("Type", category.getDocumentType()));
            params.add(DbUtil.param("DocCounter", counter));
            params.add(DbUtil.param("DocNr", docNumber));
            // OperationDate counts only when it is present and not null; otherwise the document is
            // dated now.
            boolean dated = document.has("OperationDate") && document.getDate("OperationDate") != null;
            params.add(DbUtil.param("OperationDate",
                    dated ? ChangeSetFactory.fromDate(document.getDate("OperationDate")) : now));
            // StoreId is bound as null when the document has no WarehouseId.
            params.add(DbUtil.param("StoreId",
                    document.has("WarehouseId") ? cache.toInt(document.getId("WarehouseId")) : null));
            params.add(DbUtil.param("Now", now));
            // The row is inserted active, not pending, with PrinterStatus 0; the value that
            // execute returns is taken as the new ReceiptId, and every later row depends on it.
            int receiptId = DbUtil.execute(session, "INSERT INTO Receipt (PosId, isActive, Type, IsPending,"
                    + " DocCounter, DocNr, OperationDate, StoreId, PrinterStatus, Creation, LastUpdate) VALUES (:PosId,"
                    + " 1, :Type, 0, :DocCounter, :DocNr, :OperationDate, :StoreId, 0, :Now, :Now)", params, message,
                    false);
            // The new document's id is built from the POS number and that ReceiptId, the reverse
            // of split.
            DocumentId documentId = cache.fromParts(cache.toInt(posId), receiptId);
            ArrayValue savedItems = new ArrayValue(ColumnType.STRUCT);
            // A document without DocItems gets a Receipt row and no items.
            RecordArray items = document.has("DocItems") ? document.getArray("DocItems")
                    : new ArrayValue(ColumnType.STRUCT);
            // Computed once over all items before any is saved, so the price counts every outgoing
            // item wherever it stands in the list.
            CashbackAmount autoPrice = autoPurchasePrice ? autoPurchasePrice(items) : null;
            for (int i = 0; i < items.size(); i++) {
                DataRecord item = (DataRecord) items.get(i);
                CashbackAmount quantity = Amount.of(item.getDecimal("Quantity"));
                ReceiptItemRecord receiptItem = new ReceiptItemRecord();
                receiptItem.setPosId(cache.toInt(posId));
                receiptItem.setReceiptId(receiptId);
                receiptItem.setState(0);
                receiptItem.setProductId(cache.toInt(item.getId("ProductId")));
                receiptItem.setQuantity(quantity);
                // VatRateValue is optional and defaults to zero.
                receiptItem.setVatRate(
                        item.has("VatRateValue") ? Amount.of(item.getDecimal("VatRateValue")) : Amount.ZERO);
                // Ordinal follows the order of DocItems, starting at 0.
                receiptItem.setOrdinal(i);
                // The ReceiptItemId returned here keys the DocItemExt row and the returned item.
                int receiptItemId = receiptItem.save(false, session, false);
                DocItemExtRecord itemExt = new DocItemExtRecord();
                itemExt.setPosId(cache.toInt(posId));
                itemExt.setReceiptId(receiptId);
                itemExt.setReceiptItemId(receiptItemId);
                itemExt.setIsActive(1);
                // Only incoming items (positive quantity) take the computed price, and while it
                // applies an incoming item's own PurchasePriceNetto is ignored; outgoing items
                // keep theirs.
                if (autoPrice != null && quantity.isPositive()) {
                    itemExt.setPurchasePriceNetto(autoPrice);
                } else if (item.has("PurchasePriceNetto")) {
                    itemExt.setPurchasePriceNetto(Amount.of(item.getDecimal("PurchasePriceNetto")));
                }
                itemExt.save(false, session, false);
                // Each returned item is the input item merged with its new ReceiptItemId.
                MutableDataRecord saved = new MutableDataRecord();
                saved.put("ReceiptItemId", receiptItemId);
                savedItems.add(Records.merge(saved, item));
            }
            // The link runs from the new document to parentId, with the formula link type.
            if (parentId != null && !parentId.isEmpty()) {
                ReceiptLinkRecord link = new ReceiptLinkRecord();
                link.setPosId(cache.toInt(posId));
                link.setReceiptId(receiptId);
                int[] parent = cache.split(parentId);
                link.setLinkedPosId(parent[0]);
                link.setLinkedReceiptId(parent[1]);
                link.setType(FORMULA_LINK_TYPE);
                link.save(true, session, false);
            }
            // The commit comes after every item and the link, so a failure in any of them undoes
            // the Receipt row too.
            if (transaction) {
                session.commit();
            }
            done = true;
            MutableDataRecord result = new MutableDataRecord();
            result.put("DocId", documentId);
            result.put("DocNumber", docNumber);
            result.put("DocItems", savedItems);
            return result;
        } catch (DbStateException | SQLException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            // A failed rollback is swallowed, so it does not hide the first exception.
            if (transaction && !done) {
                try {
                    session.rollback();
                } catch (DbStateException | SQLException e) {
                    // the session is left as it is; release rolls back too
                }
            }
            // Released after any rollback, on success and failure alike.
            if (release) {
                session.release();
            }
        }
    }

    /**
     * The price of the one incoming item (positive quantity) that makes the document's value zero,
     * or null when there is not exactly one: the outgoing items' quantity times PurchasePriceNetto,
     * divided by its quantity.
     */
    private static CashbackAmount autoPurchasePrice(RecordArray items) {
        // Worked example: +2 of a product, -3 at 4.00 and -1 at 2.00 give used = 3×4 + 1×2 = 14,
        // so the price is 14 / 2 = 7.
        CashbackAmount used = Amount.ZERO;
        CashbackAmount made = null;
        for (int i = 0; i < items.size(); i++) {
            DataRecord item = (DataRecord) items.get(i);
            CashbackAmount quantity = Amount.of(item.getDecimal("Quantity"));
            // A second positive quantity ends the search with null, so no price is given when two
            // items are made.
            if (quantity.isPositive()) {
                if (made != null) {
                    return null;
                }
                made = quantity;
            } else if (item.has("PurchasePriceNetto")) {
                // Negating the outgoing quantity makes its share of the value positive.
                used = used.add(quantity.negate().multiply(Amount.of(item.getDecimal("PurchasePriceNetto"))));
            }
        }
        // With no incoming item the result is null; otherwise the division gets a scale argument
        // of 4.
        return made == null ? null : used.divide(made, 4);
    }

    private static ArrayList<SqlParam> keyParams(PosCache cache, DocumentId documentId) {
        try {
            // PosId is always element 0 and ReceiptId element 1, and addDescription relies on that
            // position.
            int[] parts = cache.split(documentId);
            ArrayList<SqlParam> params = DbUtil.newParams();
            params.add(DbUtil.param("PosId", parts[0]));
            params.add(DbUtil.param("ReceiptId", parts[1]));
            return params;
        } catch (RecordException e) {
            // Wrapped so that callers which declare no RecordException can still use it.
            throw new DbException(e.getMessage(), e);
        }
    }
}
