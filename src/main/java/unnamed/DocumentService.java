/*
 * Wraps one database session for the station's document work: the active-document source, marking
 * a shift reported, and the save and load of stock documents. save builds one record of header
 * fields, per-line items and per-rate VAT sums, stores it through ReceiptDao, then writes the
 * back-office lines through saveLines. Both writes share one transaction on the session, committed
 * only after both succeed. load reads the record back, maps its type code to a stock kind and
 * rebuilds the lines, using productName where the item carries no name.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pos72db.StockService;

/**
 * The document service of the database: contractors, the active document source, the reported
 * shifts and the stock documents of the document editor.
 */
public class DocumentService {

    /**
     * The one session every method uses; save begins, commits and rolls back its transaction on
     * it, and saveLines writes through it inside that transaction.
     */
    private final DbSession session;

    public DocumentService(DbSession session) {
        this.session = session;
    }

    /** The contractors of the column configuration. */
    public ContractorList getContractors() {
        // Returns a fresh ContractorList on every call; nothing is cached here.
        return new ContractorList();
    }

    /** The source of the station's documents: its last one printed (none before the first). */
    public ActiveSource getActiveSource() {
        // The lambda looks up the last document on each call, so the source follows documents
        // printed after it was made; the station number is also read at call time.
        return () -> HistoryDocument.findLast(session, MainApplication.getPosNumber());
    }

    /** Marks the shift as taken into a daily fiscal report (CashierShift.Reported). */
    public void markShiftReported(int shiftId) throws ShiftUpdateException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("ShiftId", shiftId));
        try {
            // Every row with this ShiftId is updated, and no error arises when none matches;
            // database failures are rethrown as ShiftUpdateException with the cause kept.
            DbUtil.execute(session, "UPDATE CashierShift SET Reported = 1 WHERE ShiftId = :ShiftId", params, "", false);
        } catch (DbException e) {
            throw new ShiftUpdateException(e.getMessage(), e);
        }
    }

    /** The source of the documents: the document it is at. */
    public interface ActiveSource {
        DocumentId getDocumentId();
    }

    /**
     * Saves the new stock document in one transaction: as a document of ReceiptDao numbered with
     * the pattern of its kind, which moves the stock of its warehouse as the stock service moves it
     * for its type (a stock-taking sets the counted quantity), with its lines for the back office:
     * WzLine rows (PozWz) of an external release, DocumentLine rows (PozDok) of the other kinds.
     *
     * @throws DocumentSaveException when it has no lines or cannot be stored
     */
    public void save(StockDocument document) throws DocumentSaveException {
        // Checked before any record is built or a transaction opened, so an empty document leaves
        // the database untouched.
        if (document.getLines().isEmpty()) {
            throw new DocumentSaveException("Dokument nie ma pozycji", null);
        }
        PosCache cache = PosCacheFactory.getInstance();
        // The station number converted to an id through the cache; saveDocument receives it in two
        // parameter positions.
        DocumentId pos = cache.fromInt(MainApplication.getPosNumber());
        int type = document.getKind().getCode();
        // For stock-taking, Income holds the counted quantity and Outflow the stock before
        // counting, both in the item and later in the back-office line.
        boolean stockTaking = document.getKind() == ReceiptType.INVENTORY;
        // One timestamp serves as operation date, issue time and the saved time passed to
        // document.saved, so all three match.
        Date now = new Date();
        MutableDataRecord record = new MutableDataRecord();
        record.put("DocumentType", type);
        record.put("WarehouseId", cache.fromInt(document.getWarehouse()));
        record.put("OperatorId", MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getId());
        record.put("OperationDate", now);
        record.put("IssueDateTime", now);
        record.put("DeliveryDateTime", null);
        record.put("CustomerDocumentNumber", null);
        record.put("Text1", document.getComment());
        ArrayValue items = new ArrayValue(ColumnType.STRUCT);
        // Per VAT-rate key, the net sum then the gross sum. LinkedHashMap keeps rates in the order
        // first met, which becomes the order of the VAT rows.
        Map<String, CashbackAmount[]> rates = new LinkedHashMap<>();
        CashbackAmount net = Amount.ZERO;
        for (StockDocument.Line line : document.getLines()) {
            CashbackAmount value = line.getValue();
            // Each line's net is rounded to two decimals before it is summed, so the document net
            // is the sum of rounded line nets.
            CashbackAmount lineNet = line.vatRate.netFromGross(value).setScale(2);
            // Tax-free lines share the key -1, apart from every numbered rate. Other rates are
            // keyed by their value formatted to two decimals, so 23 and 23.00 fall together.
            String rate = line.vatRate.isTaxFree() ? "-1" : line.vatRate.getRate().format("0.00");
            CashbackAmount[] sums = rates.computeIfAbsent(rate, r -> new CashbackAmount[] {Amount.ZERO, Amount.ZERO});
            sums[0] = sums[0].add(lineNet);
            sums[1] = sums[1].add(value);
            net = net.add(lineNet);
            // The item's position is the number of items added before it, so items are numbered
            // from 0 in line order.
            MutableDataRecord item = Receipt.retailLine(line.productId, items.size(), line.vatRate, 0, line.code,
                    line.quantity, line.price, value, lineNet);
            if (stockTaking) {
                item.put("Income", line.quantity.toBigDecimal());
                item.put("Outflow", line.stock.toBigDecimal());
            }
            items.add(item);
        }
        ArrayValue vat = new ArrayValue(ColumnType.STRUCT);
        for (Map.Entry<String, CashbackAmount[]> rate : rates.entrySet()) {
            MutableDataRecord line = new MutableDataRecord();
            // Example: two lines keyed 23.00 with gross 12.30 and 24.60 and nets 10.00 and 20.00
            // give one row with netto 30.00, VAT 6.90 and brutto 36.90. The tax-free key becomes
            // the value -1.
            line.put("VatRateValue", new BigDecimal(rate.getKey()));
            line.put("TotalRetailNetto", rate.getValue()[0].toBigDecimal());
            line.put("TotalRetailVat", rate.getValue()[1].subtract(rate.getValue()[0]).toBigDecimal());
            line.put("TotalRetailBrutto", rate.getValue()[1].toBigDecimal());
            vat.add(line);
        }
        record.put("VatRateRetailInfo", vat);
        // Gross and the amount to pay come from the document's total, while net is the sum of
        // rounded line nets; header VAT is the difference of the two.
        record.put("TotalRetailBrutto", document.getTotal().toBigDecimal());
        record.put("TotalRetailNetto", net.toBigDecimal());
        record.put("TotalRetailVat", document.getTotal().subtract(net).toBigDecimal());
        record.put("TotalToPay", document.getTotal().toBigDecimal());
        record.put("DocItems", items);
        // Set only after commit, so the finally block rolls back on any failure between begin and
        // commit, including exceptions not caught here, and never after a successful commit.
        boolean done = false;
        try {
            session.beginTransaction();
            DataRecord saved = ReceiptDao.saveDocument(record, pos, pos, MainApplication.getDatabase()
                    .getNumberPattern(document.getKind()), session, "", cache, 0, "", true,
                    MainApplication.getPosNumber(), false, false, null, MainApplication.getPosNumber(), false, false,
                    false);
            // The stored DocId is split through the cache, and its second part is the receipt id
            // that the back-office lines refer to.
            int receiptId = cache.split(saved.getId("DocId"))[1];
            // The back-office lines are written inside the same transaction, so a failure there
            // also undoes the saved document.
            saveLines(document, receiptId, StockService.direction(type));
            session.commit();
            done = true;
            // The document receives its id, number and time only after commit; an exception from
            // this call leaves the data committed.
            document.saved(saved.getId("DocId"), saved.getString("DocNumber"), now);
        } catch (TransactionException | DbConnectionException | DbStateException | SQLException | DbException
                | RecordException e) {
            throw new DocumentSaveException(e.getMessage(), e);
        } finally {
            if (!done && session.isInTransaction()) {
                try {
                    // Rollback failures are swallowed so that the exception already under way is
                    // the one the caller sees.
                    session.rollback();
                } catch (DbStateException | SQLException e) {
                    // the transaction ends with the connection's next one
                }
            }
        }
    }

    /**
     * The document's lines for the back office, in their order from 1: in, out or (orders) asked for;
     * a stock-taking's hold the quantity counted in and the stock before out.
     */
    private void saveLines(StockDocument document, int receiptId, int direction) {
        // order starts at 0 and is raised before use, so the first line gets 1; the same value
        // fills both order and line number.
        int order = 0;
        for (StockDocument.Line line : document.getLines()) {
            order++;
            // A direction of 0 or more counts the quantity as in, a negative one as out. Example:
            // direction -1 with quantity 5 gives in 0 and out 5.
            CashbackAmount in = direction >= 0 ? line.quantity : Amount.ZERO;
            CashbackAmount out = direction < 0 ? line.quantity : Amount.ZERO;
            // Stock-taking overrides the direction: in is the counted quantity, out the stock
            // before counting.
            if (document.getKind() == ReceiptType.INVENTORY) {
                in = line.quantity;
                out = line.stock;
            }
            // The kind is compared by code, so any kind sharing the external-release code writes
            // WzLine rows.
            if (document.getKind().getCode() == ReceiptType.EXTERNAL_RELEASE.getCode()) {
                MutableDataRecord row = new MutableDataRecord();
                row.put("WzId", receiptId);
                row.put("Kolejnosc", order);
                row.put("TowId", line.productId);
                row.put("IloscPlus", in.toBigDecimal());
                row.put("IloscMinus", out.toBigDecimal());
                new WzLine(row).save(false, session, false);
            } else {
                DocumentLine row = new DocumentLine();
                row.setDocId(receiptId);
                row.setOrder(order);
                row.setLineNo(order);
                row.setGoodsId(line.productId);
                row.setLineType(0);
                row.setQuantityPlus(in);
                row.setQuantityMinus(out);
                row.setRetailPrice(line.price);
                row.setPriceAfterDiscount(line.price);
                row.setValue(line.getValue());
                // Net is computed as for the items in save (from gross, rounded to two decimals),
                // and tax is the remainder of the value.
                row.setNet(line.vatRate.netFromGross(line.getValue()).setScale(2));
                row.setTax(line.getValue().subtract(row.getNet()));
                row.save(false, session, false);
            }
        }
    }

    /**
     * The stored stock document, with its lines as saved.
     *
     * @throws DocumentReadException when the document cannot be read
     */
    public StockDocument load(DocumentId id) throws DocumentReadException {
        try {
            DataRecord stored = ReceiptDao.readDocument(id, session, PosCacheFactory.getInstance(), false, false, null);
            int type = stored.getInt("DocumentType");
            ReceiptType kind = null;
            // The loop has no break, so if several stock kinds share a code the last one listed
            // wins. A type with no match ends the read with DocumentReadException.
            for (ReceiptType candidate : StockDocuments.STOCK) {
                if (candidate.getCode() == type) {
                    kind = candidate;
                }
            }
            if (kind == null) {
                throw new DocumentReadException("To nie jest dokument magazynowy: " + stored.getString("DocNumber"), null);
            }
            // The warehouse is the record's StoreId, converted back to an int through the cache.
            StockDocument document = new StockDocument(kind, PosCacheFactory.getInstance().toInt(stored.getId("StoreId")));
            RecordArray items = stored.getArray("DocItems");
            for (int i = 0; i < items.size(); i++) {
                DataRecord item = (DataRecord) items.get(i);
                boolean taxFree = item.getInt("VatRateTaxFree") == 1;
                // Only the rate value and the tax-free flag are restored; the rate gets id 0 and
                // an empty name.
                VatRate rate = new VatRateDto(0, Amount.of(item.getDecimal("VatRateValue")), taxFree, "");
                // Quantity comes from Income for stock-taking, where save put the counted
                // quantity, and from CorrectedDeliveryQuantity for the other kinds. Stock is read
                // only for stock-taking and is zero otherwise.
                CashbackAmount quantity = Amount.of(item.getDecimal(kind == ReceiptType.INVENTORY ? "Income"
                        : "CorrectedDeliveryQuantity"));
                CashbackAmount stock = kind == ReceiptType.INVENTORY ? Amount.of(item.getDecimal("Outflow")) : Amount.ZERO;
                document.getLines().add(new StockDocument.Line(PosCacheFactory.getInstance().toInt(item.getId("ProductId")),
                        item.getString("Barcode"), productName(item), quantity, Amount.of(item.getDecimal("RetailPriceBrutto")),
                        rate, stock));
            }
            RecordArray texts = stored.getArray("Descriptions");
            for (int i = 0; i < texts.size(); i++) {
                DataRecord text = (DataRecord) texts.get(i);
                // Only descriptions of type 101 become the comment; if several match, the last one
                // read is kept.
                if (text.getInt("Type") == 101) {
                    document.setComment(text.getString("Description"));
                }
            }
            // Marks the document saved with its stored id, number and operation date, as save does
            // after commit.
            document.saved(id, stored.getString("DocNumber"), stored.getDate("OperationDate"));
            return document;
        } catch (DbException | RecordException e) {
            throw new DocumentReadException(e.getMessage(), e);
        }
    }

    /** The name of the item's product: the product list's, else the goods card's (Towar). */
    String productName(DataRecord item) {
        // A missing or null Name falls back to one query on the goods table by product id; a
        // product not found there gives an empty name rather than null.
        if (item.has("Name") && item.getString("Name") != null) {
            return item.getString("Name");
        }
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("TowId", PosCacheFactory.getInstance().toInt(item.getId("ProductId"))));
        DataRecord towar = DbUtil.querySingle(session, "SELECT Nazwa FROM Towar WHERE TowId = :TowId", params, null,
                false);
        return towar == null ? "" : towar.getString("Nazwa");
    }
}
