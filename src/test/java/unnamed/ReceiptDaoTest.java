/*
 * Runs ReceiptDao against a fresh H2 database for each test, then checks the stored rows with SQL
 * through single(), count() and rows(). Each test first calls open(), which creates a new
 * database, seeds POS 3, store 1 with number 70, customer 1, products 10 and 11 and two payment
 * forms, and keeps the URL so that list and sync queries can run on a second session from
 * TestDb.open(url). Documents come from document(), with item() and payments() filling in the
 * parts, and saveRecord() saves them as POS 3 in store number 7. open() must run before any
 * TestDb.open(url). Any system property a test sets is cleared right after the call that needs it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import pl.com.galnolix.pos72db.ReceiptItemRecord;

/** ReceiptDao and the pos72db services on H2, with documents of the tests' own. */
class ReceiptDaoTest {

    /**
     * Shared by all tests: fromInt wraps a plain row id as a DocumentId, and split turns an id
     * back into the POS number (key[0]) and receipt number (key[1]) used in WHERE clauses.
     */
    private static final PosCache CACHE = PosCacheFactory.getInstance();
    /**
     * The id of the POS row 3 that open() seeds; it is passed both as the document's POS and as
     * its parent POS.
     */
    private static final DocumentId POS = CACHE.fromInt(3);
    /**
     * As the assertions show, {COUNTER:3} pads the per-type counter to three digits and {YYYY} is
     * the current year, giving for example "PA/001/2025".
     */
    private static final String PATTERN = "PA/{COUNTER:3}/{YYYY}";

    /** The database of the running test, for a second session. */
    private String url;

    /**
     * Checks one full save: numbering, every child table, the link to an order, payments with
     * change, the order's new status and stock and lot bookings.
     */
    @Test
    void saveDocumentNumbersItAndWritesEveryPart() throws Exception {
        DbSession db = open();
        // The customer order (type 33) is saved first so that the delivery can name it as its
        // source order and link to it; it takes counter 1 of its own type.
        DocumentId order = save(db, document(33, "1.00"), PATTERN);
        // Delivery of type 1001 for 123.00, split by document() into items of 122.00 and 1.00.
        MutableDataRecord delivery = document(1001, "123.00");
        delivery.put("ExternalId", "EXT-1");
        // Status 2 is expected back as one DocStatusChange row, and the Text1 below as one
        // ReceiptDescription row of DescType 101.
        delivery.put("Status", 2);
        delivery.put("Text1", "Forma płatności: przelew");
        delivery.put("OrderFromCustomerDocumentId", order);
        ArrayValue links = new ArrayValue(ColumnType.STRUCT);
        // A link of type 9 to the order, expected as one ReceiptToReceipt row.
        links.add(record("DocId", order, "Type", 9));
        delivery.put("ConnectedDocumentTable", links);
        // Card 50 plus cash 78 minus change 5 gives the 123.00 total.
        delivery.put("CurrencyInfo", payments("50.00", "78.00", "5.00"));
        // A lot of quantity 5 with an empty lot number, put on the first item (product 10, 7 pcs);
        // the save should name the lot and book the quantity against it.
        MutableDataRecord lot = record("LotId", new DocumentId(), "Quantity", new BigDecimal("5"), "lotNr", "");
        ArrayValue lots = new ArrayValue(ColumnType.STRUCT);
        lots.add(lot);
        ((MutableDataRecord) delivery.getArray("DocItems").get(0)).put("LotTab", lots);

        // Same arguments as saveRecord with pending 0, apart from the tenth argument, which is
        // true here.
        DataRecord saved = ReceiptDao.saveDocument(delivery, POS, POS, PATTERN, db, "", CACHE, 0, "", true, 7, true,
                false, null, 3, false, false, false);
        DocumentId id = saved.getId("DocId");
        // The year is read from the clock, as the {YYYY} part of the pattern is.
        int year = ChangeSetFactory.now().getYear();
        // the counter is per type and year: the order took 1 of type 33, the delivery 1 of 1001
        assertEquals("PA/001/" + year, saved.getString("DocNumber"));
        // A second delivery takes 002, so the counter of type 1001 goes on from the first
        // delivery.
        assertEquals("PA/002/" + year, saveRecord(db, document(1001, "1.00"), PATTERN, 0).getString("DocNumber"));
        int[] key = CACHE.split(id);
        // Every child row is keyed by POS and receipt number, so the checks below select only this
        // delivery's rows.
        String where = " WHERE PosId = " + key[0] + " AND ReceiptId = " + key[1];
        // document() always builds two items, so both item tables hold two rows.
        assertEquals(2, count(db, "SELECT * FROM ReceiptItem" + where));
        assertEquals(2, count(db, "SELECT * FROM DocItemExt" + where));
        assertEquals(1, count(db, "SELECT * FROM ReceiptToReceipt" + where + " AND Type = 9"));
        // One VAT rate in VatRateRetailInfo gives one ReceiptVat row.
        assertEquals(1, count(db, "SELECT * FROM ReceiptVat" + where));
        assertEquals(1, count(db, "SELECT * FROM ReceiptDescription" + where + " AND DescType = 101"));
        assertEquals(1, count(db, "SELECT * FROM DocStatusChange" + where + " AND Status = 2"));
        // the change is booked on the first cash payment only
        assertEquals(0, count(db, "SELECT * FROM ReceiptPayment" + where + " AND PaymentFormId = 1 AND Change <> 0"));
        // Payment form 2 is the cash entry built by payments(), and it holds the whole change of
        // 5.
        assertEquals(1, count(db, "SELECT * FROM ReceiptPayment" + where + " AND PaymentFormId = 2 AND Change = 5"));
        // the realised order gets status 5
        assertEquals(1, count(db, "SELECT * FROM DocExt WHERE Status = 5 AND ReceiptId = " + CACHE.split(order)[1]));
        // a delivery brings its quantities in; its item without a lot number gets lot "store/pos/id"
        assertEquals(0, new BigDecimal("7").compareTo(single(db, "SELECT StanMag FROM Istw WHERE TowId = 10")
                .getDecimal("StanMag")));
        // Only the delivery's item carries a lot in this test, so LotStore has a single row. Its
        // number is store number 7, POS 3 and the lot's own id.
        DataRecord lotRow = single(db, "SELECT * FROM LotStore");
        assertEquals("7/3/" + lotRow.getInt("LotId"), lotRow.getString("LotNr"));
        // The lot's quantity of 5 is booked in LotClear as -5.
        assertEquals(0, new BigDecimal("-5").compareTo(single(db, "SELECT Quantity FROM LotClear")
                .getDecimal("Quantity")));
        // Releases the session opened by open().
        db.release();
    }

    /**
     * Reads a saved document back and checks its number, its totals against its items, its VAT and
     * its payments.
     */
    @Test
    void savedDocumentReadsBackWithNumberItemsTotalsAndPayments() throws Exception {
        DbSession db = open();
        // A first document of the same type is saved so that the one read back takes counter 2;
        // this pattern has no padding, so the number is "P/2".
        save(db, document(1, "1.00"), "P/{COUNTER}");
        MutableDataRecord document = document(1, "123.00");
        document.put("CurrencyInfo", payments("50.00", "78.00", "5.00"));
        DocumentId id = save(db, document, "P/{COUNTER}");

        // With the export flag false the document keeps its internal ids.
        DataRecord read = ReceiptDao.readDocument(id, db, CACHE, false, false, null);
        assertEquals("P/2", read.getString("DocNumber"));
        assertEquals(0, new BigDecimal("123.00").compareTo(read.getDecimal("TotalRetailBrutto")));
        RecordArray items = read.getArray("DocItems");
        assertEquals(2, items.size());
        BigDecimal sum = BigDecimal.ZERO;
        // The items hold 122.00 and 1.00, so their sum equals the 123.00 header total.
        for (int i = 0; i < items.size(); i++) {
            sum = sum.add(((DataRecord) items.get(i)).getDecimal("CorrectedTotalRetailBrutto"));
        }
        assertEquals(0, read.getDecimal("TotalRetailBrutto").compareTo(sum));
        // Netto is 123.00 × 100 / 123 = 100.00, so the VAT of the single rate is 23.
        assertEquals(0, new BigDecimal("23").compareTo(((DataRecord) read.getArray("VatRateRetailInfo").get(0))
                .getDecimal("TotalRetailVat")));
        RecordArray payments = read.getArray("ReceiptPayments");
        // The card and cash entries come back in the order they were saved, so the card comes
        // first with 50.
        assertEquals(2, payments.size());
        assertEquals("Karta", ((DataRecord) payments.get(0)).getString("Name"));
        assertEquals(0, new BigDecimal("50").compareTo(((DataRecord) payments.get(0)).getDecimal("Value")));
        db.release();
    }

    /**
     * Finds a document by its number, reads it in export form and reads it in pages of items.
     */
    @Test
    void documentsReadByIdNumberInPagesAndForExport() throws Exception {
        DbSession db = open();
        // An invoice (type 31) with an external id and customer 1, whose external id is K-1.
        MutableDataRecord document = document(31, "123.00");
        document.put("ExternalId", "FV-9");
        document.put("CustomerId", CACHE.fromInt(1));
        DocumentId id = save(db, document, PATTERN);
        // Looks up the saved number by type 31 and counter 1, so the test does not depend on the
        // current year.
        String number = number(db, 31, 1);

        assertEquals(id, ReceiptDao.readDocumentByNumber(number, db, CACHE, false, false).getId("DocId"));
        // With the export flag true, DocId comes back as the external id "FV-9", the customer by
        // its external id, and the warehouse (store 1) by its number 70.
        DataRecord exported = ReceiptDao.readDocument(id, db, CACHE, true, false, null);
        assertEquals("FV-9", exported.getString("DocId"));
        assertEquals("K-1", exported.getString("CustomerExternalId"));
        assertEquals(Integer.valueOf(70), exported.getInt("StoreNumber"));

        // pages of one item; the page after the last is empty and marked as last
        DataRecord first = ReceiptDao.readDocumentPart(id, 0, 1, db, CACHE, false);
        assertEquals(1, first.getArray("DocItems").size());
        assertEquals(Boolean.FALSE, first.getBoolean("LastPart"));
        assertEquals("K-1", first.getString("CustomerExternalId"));
        assertEquals(1, ReceiptDao.readDocumentPart(id, 1, 1, db, CACHE, false).getArray("DocItems").size());
        assertEquals(Boolean.TRUE, ReceiptDao.readDocumentPart(id, 2, 1, db, CACHE, false).getBoolean("LastPart"));
        db.release();
    }

    /**
     * Reads a contract and its product rows as a document.
     */
    @Test
    void contractReadsAsDocumentOfType1011() throws Exception {
        DbSession db = open();
        // The value exec returns is used as the new contract's id in the product row and in the
        // read.
        int contract = exec(db, "INSERT INTO Contract (Name, ContractStart, ContractEnd, Desc1, CustomerId, IsActive)"
                + " VALUES ('U-1', '2024-01-01', '2030-12-31', 'opis', 1, 1)");
        exec(db, "INSERT INTO ContractProduct (ContractId, ProductId, Price, PercentDiscount) VALUES (" + contract
                + ", 10, 4.50, 0.05)");
        DataRecord read = ReceiptDao.readContract(CACHE.fromInt(contract), db, CACHE, false);
        assertEquals(Integer.valueOf(1011), read.getInt("DocumentType"));
        assertEquals("U-1", read.getString("DocNumber"));
        DataRecord item = (DataRecord) read.getArray("DocItems").get(0);
        // The stored discount of 0.05 reads back as 5, so the fraction is turned into a percent;
        // the price 4.50 becomes the item's purchase price netto.
        assertEquals(0, new BigDecimal("5").compareTo(item.getDecimal("PercentDiscount")));
        assertEquals(0, new BigDecimal("4.5").compareTo(item.getDecimal("PurchasePriceNetto")));
    }

    /**
     * Checks the document lists, the room reservation list and the updated-documents list, each on
     * a second session.
     */
    @Test
    void documentListsFilterByTypeCustomerColumnAndDescriptions() throws Exception {
        DbSession db = open();
        // The invoice has customer and tax payer 1, so the list can show the tax payer's name
        // "Firma".
        MutableDataRecord invoice = document(31, "10.00");
        invoice.put("CustomerId", CACHE.fromInt(1));
        invoice.put("TaxPayerId", CACHE.fromInt(1));
        DocumentId invoiceId = save(db, invoice, PATTERN);
        DocumentId receipt = save(db, document(1, "20.00"), PATTERN);
        // A description of type 113 on the receipt, expected in the room reservation list as
        // RoomReservationId.
        exec(db, "INSERT INTO ReceiptDescription (PosId, ReceiptId, DescType, Description) VALUES (3, "
                + CACHE.split(receipt)[1] + ", 113, 'R-77')");
        ArrayList<ColumnFilter> filters = new ArrayList<>();
        // A column filter that keeps only rows whose Receipt.DocNr equals the invoice's number.
        filters.add(new ColumnFilter("Receipt.DocNr", new ArrayList<>(List.of(number(db, 31, 1)))));

        // Each list gets its own session from TestDb.open(url); rows() closes the cursor once it
        // has read it.
        List<DataRecord> all = rows(ReceiptDao.findDocuments(TestDb.open(url), new int[] {31, 1}, null, null, null,
                CACHE, DocumentDateColumn.OperationDate, null, null, null, false, null));
        assertEquals(2, all.size());
        // Narrowed by type 31, POS, customer 1 and the number filter, only the invoice is left.
        List<DataRecord> invoices = rows(ReceiptDao.findDocuments(TestDb.open(url), new int[] {31}, null, null, POS,
                CACHE, DocumentDateColumn.IssueDateTime, CACHE.fromInt(1), null, filters, false, null));
        assertEquals(1, invoices.size());
        // the list keeps the type itself (31, not its sign) and the tax payer's name
        assertEquals(Integer.valueOf(31), invoices.get(0).getInt("Type"));
        assertEquals("Firma", invoices.get(0).getString("TaxPayerName"));
        // Only type 1 is asked for, so the receipt is the first row.
        List<DataRecord> rooms = rows(ReceiptDao.findRoomReservationDocuments(TestDb.open(url), new int[] {1}, null,
                null, CACHE, DocumentDateColumn.LastUpdate, true, null));
        assertEquals("R-77", rooms.get(0).getString("RoomReservationId"));
        // This description uses receipt number of the invoice but POS 9, not POS 3.
        exec(db, "INSERT INTO ReceiptDescription (PosId, ReceiptId, DescType, Description) VALUES (9, "
                + CACHE.split(invoiceId)[1] + ", 25, '1')");
        // the text of another POS with the same receipt number is not the document's
        assertEquals(0, rows(ReceiptDao.findPcmUpdatedDocuments(TestDb.open(url), 0, null, null, null, CACHE,
                DocumentDateColumn.OperationDate, null)).size());
        // a customer order whose comment is only the due date lists with an empty text
        MutableDataRecord order = document(33, "1.00");
        // This Text1 holds only a due-date phrase, which the list shows as an empty string.
        order.put("Text1", "Termin płatności 14 dni");
        save(db, order, PATTERN);
        List<DataRecord> orders = rows(ReceiptDao.findDocuments(TestDb.open(url), new int[] {33}, null, null, null,
                CACHE, DocumentDateColumn.OperationDate, null, null, null, false, null));
        assertEquals(1, orders.size());
        assertEquals("", orders.get(0).getString("Text1"));
        db.release();
    }

    /**
     * Checks the sync lists: documents waiting to be sent, pending changes, one pending receipt,
     * and contracts.
     */
    @Test
    void syncFeedsListChangedAndPendingReceiptsAndContracts() throws Exception {
        DbSession db = open();
        // The last argument sets the pending state: 1 for the first receipt, 2 for the second.
        DocumentId pending = save(db, document(1, "1.00"), PATTERN, 1);
        DocumentId changed = save(db, document(1, "2.00"), PATTERN, 2);
        String contract = "INSERT INTO Contract (Name, ContractStart, ContractEnd, IsActive) VALUES ";
        // Contract "U" runs until 2999 and "S" ended in 2001; with no date only one of them is
        // listed below.
        exec(db, contract + "('U', '2000-01-01', '2999-01-01', 1)");
        exec(db, contract + "('S', '2000-01-01', '2001-01-01', 1)");

        // With no date only the receipt saved with pending 1 is listed; from 2000-01-01 on, both
        // receipts are listed.
        List<DataRecord> forSync = rows(ReceiptDao.findReceiptsForSync(TestDb.open(url), CACHE, null, true));
        assertEquals(1, forSync.size());
        assertEquals(pending, forSync.get(0).getId("DocId"));
        assertEquals(2, rows(ReceiptDao.findReceiptsForSync(TestDb.open(url), CACHE,
                ChangeSetFactory.of(2000, 1, 1), true)).size());
        // without types the feed still forms a valid statement
        List<DataRecord> changes = rows(ReceiptDao.findPendingChanges(TestDb.open(url), null, null, new int[0], CACHE));
        // Even with an empty type array the query runs, and the receipt saved with pending 2 comes
        // first.
        assertEquals(changed, changes.get(0).getId("DocId"));
        // From 2000-01-01, with types 1 and 31, one change is listed.
        assertEquals(1, rows(ReceiptDao.findPendingChanges(TestDb.open(url), ChangeSetFactory.of(2000, 1, 1), null,
                new int[] {1, 31}, CACHE)).size());
        int[] key = CACHE.split(changed);
        // Found by its POS and receipt numbers, the receipt still shows the pending state 2 it was
        // saved with.
        assertEquals(Integer.valueOf(2), ReceiptDao.findPendingReceipt(TestDb.open(url), key[0], key[1], CACHE)
                .getInt("IsPending"));
        List<DataRecord> contracts = rows(ReceiptDao.findContractsForSync(TestDb.open(url), CACHE, null, true));
        assertEquals(1, contracts.size());
        db.release();
    }

    /**
     * Finds documents by key, external id, number and link.
     */
    @Test
    void documentsAreFoundByKeysNumbersAndLinks() throws Exception {
        DbSession db = open();
        MutableDataRecord order = document(1017, "1.00");
        order.put("ExternalId", "Z-1");
        // The type-1017 order is saved with pending 1, which findPendingByType finds below.
        DocumentId orderId = save(db, order, "Z/{COUNTER}", 1);
        DocumentId customerOrder = save(db, document(33, "1.00"), "ZK/{COUNTER}");
        DocumentId sale = save(db, document(1, "1.00"), PATTERN);
        // A link of type 9 from the order to the sale, which findConnectedOrder follows back from
        // the sale.
        ReceiptDao.linkDocuments(orderId, sale, 9, db, CACHE);
        int[] key = CACHE.split(sale);

        // The type is read as the string "1".
        assertEquals("1", ReceiptDao.findReceipt(db, key[0], key[1], false).getString("Type"));
        assertEquals(orderId, ReceiptDao.findByExternalId(db, "Z-1", CACHE, false).getId("DocId"));
        // The lookup by number also needs the type to match: under type 1 the same number gives
        // null.
        assertEquals(customerOrder, ReceiptDao.findIdByNumber(db, "ZK/1", 33, CACHE, false));
        assertNull(ReceiptDao.findIdByNumber(db, "ZK/1", 1, CACHE, false));
        assertEquals(customerOrder, ReceiptDao.findOrdersFromCustomer("ZK/1", db).get(0).getId("DocId"));
        assertEquals(orderId, ReceiptDao.findConnectedOrder(db, sale, CACHE, false));
        assertEquals(1, rows(ReceiptDao.findPendingByType(db, 1017, false)).size());
        db.release();
    }

    /**
     * Changes header fields and state, renumbers a pending document, updates the shift, then
     * deletes items and child rows.
     */
    @Test
    void headerStateChangesAndChildRowsAreDeleted() throws Exception {
        DbSession db = open();
        DocumentId id = save(db, document(1, "1.00"), PATTERN, 1);
        int[] key = CACHE.split(id);
        String where = " WHERE PosId = " + key[0] + " AND ReceiptId = " + key[1];

        // After the pending state 2, the owner and status 5, the header below shows IsPending 4.
        ReceiptDao.updatePending(db, id, 2, CACHE, false);
        ReceiptDao.setPendingOwner(id, "KASA2", 3, db, CACHE, true, false);
        assertEquals("KASA2", single(db, "SELECT PendingOwner FROM Receipt" + where).getString("PendingOwner"));
        ReceiptDao.updateExternalId(db, id, "E-5", CACHE, false);
        // Only the first item gets the external id "P-1", so one row matches it.
        ReceiptDao.updateItemExternalId(db, key[0], key[1], firstItem(db, where), "P-1", false);
        assertEquals(1, count(db, "SELECT * FROM ReceiptItem" + where + " AND ExternalId = 'P-1'"));
        ReceiptDao.setStatus(db, id, 5, CACHE);
        DataRecord header = single(db, "SELECT * FROM Receipt" + where);
        assertEquals("E-5", header.getString("ExternalId"));
        assertEquals(Integer.valueOf(4), header.getInt("IsPending"));
        ChangeSet issued = ChangeSetFactory.of(2024, 5, 6);
        // The issue date is set and expected in DocExt, next to the status 5 set above.
        ReceiptDao.updateDeliveryDateTime(db, id, CACHE, issued, ChangeSetFactory.of(2024, 5, 7), false);
        DataRecord ext = single(db, "SELECT * FROM DocExt" + where);
        assertEquals(Integer.valueOf(5), ext.getInt("Status"));
        assertEquals(issued.toDate(), ext.getDate("IssueDateTime"));
        // a pending document (1) took no number yet
        assertEquals("PA/1/2024", ReceiptDao.renumberDocument(db, id, 1, POS, "PA/{COUNTER}/2024", CACHE,
                7, false, 3));

        // With this property set, the shift update leaves stock alone, so Istw stays empty. It is
        // cleared right after the call so later tests do not see it.
        System.setProperty("pcpos.stockUpdateDisabled", "true");
        MutableDataRecord shift = record("DocId", id, "OperatorId", CACHE.fromInt(4), "ShiftId", CACHE.fromInt(8));
        ReceiptDao.updatePendingShiftOperator(shift, TestDb.open(url), CACHE, true);
        System.clearProperty("pcpos.stockUpdateDisabled");
        assertEquals(Integer.valueOf(8), single(db, "SELECT ShiftId FROM Receipt" + where).getInt("ShiftId"));
        assertEquals(0, count(db, "SELECT * FROM Istw"));

        // Deletes every item after the first, so one is left.
        ReceiptDao.deleteItemsAfter(id, firstItem(db, where), db, CACHE);
        assertEquals(1, count(db, "SELECT * FROM ReceiptItem" + where));
        // The table name is passed as the assertion message, so a failure names the table that
        // still holds rows.
        ReceiptDao.deleteDocumentData(id, 1, db, CACHE);
        for (String table : new String[] {"ReceiptItem", "DocItemExt", "DocExt", "ReceiptVat", "ReceiptDescription"}) {
            assertEquals(0, count(db, "SELECT * FROM " + table + where), table);
        }
        db.release();
    }

    /**
     * Creates lots from delivery info, clears them from a sale, checks whether they are used, and
     * saves a formula document.
     */
    @Test
    void lotsAreCreatedClearedAndCheckedAndFormulasSaved() throws Exception {
        DbSession db = open();
        DocumentId delivery = save(db, document(1001, "1.00"), PATTERN);
        DocumentId sale = save(db, document(1, "1.00"), PATTERN);
        ReceiptItemRecord deliveryItem = item(db, delivery);
        // Product 5 and PmId 9 form the lot's ExternalKey "5:9"; Describe1 becomes a LotStoreParam
        // row of type 101.
        MutableDataRecord info = record("TowId", 5, "PmId", 9, "NrPartii", "L-1", "Ilosc", new BigDecimal("4"),
                "Describe1", "bio");
        ArrayValue infos = new ArrayValue(ColumnType.STRUCT);
        infos.add(info);
        MutableDataRecord lotItem = record("LotCreateInfo", infos, "StoreId", 1, "DocNr", "PZ/1");
        ReceiptDao.createLotsFromInfo(lotItem, delivery, 1001, 0, deliveryItem, db, CACHE);
        int lotId = single(db, "SELECT LotId FROM LotStore WHERE ExternalKey = '5:9'").getInt("LotId");
        assertEquals("bio", single(db, "SELECT ParamValue FROM LotStoreParam WHERE ParamType = 101")
                .getString("ParamValue"));
        // No document has taken from the new lot yet.
        assertTrue(ReceiptDao.areLotsUnused(db, delivery, CACHE));

        ArrayValue clears = new ArrayValue(ColumnType.STRUCT);
        // The sale takes 3 from the lot.
        clears.add(record("lotId", lotId, "LotClearQuantity", 3));
        ReceiptDao.clearLots(record("DocNumber", "PA/9"), clears, sale, 1, item(db, sale), db, CACHE, 1);
        // another document took from the delivery's lot
        assertFalse(ReceiptDao.areLotsUnused(db, delivery, CACHE));
        // cleared again, the item's clear of the lot is replaced
        ReceiptDao.clearLots(record("DocNumber", "PA/9"), clears, sale, 1, item(db, sale), db, CACHE, 1);
        // After two clears of the same item there is still one LotClear row for the lot and sale.
        assertEquals(1, count(db, "SELECT * FROM LotClear WHERE LotId = " + lotId + " AND ReceiptId = "
                + CACHE.split(sale)[1]));

        // Set only for the saveFormula call and cleared right after it.
        System.setProperty("pcpos.formulaAutoPurchasePrice", "true");
        ArrayValue parts = new ArrayValue(ColumnType.STRUCT);
        // Product 10 is made (+2) from product 11, which is used up (-3 at a purchase price of 4).
        parts.add(record("ProductId", CACHE.fromInt(10), "Quantity", new BigDecimal("2")));
        parts.add(record("ProductId", CACHE.fromInt(11), "Quantity", new BigDecimal("-3"), "PurchasePriceNetto",
                new BigDecimal("4")));
        DataRecord formula = ReceiptDao.saveFormula(record("DocItems", parts), POS, sale, CACHE.fromInt(1),
                TestDb.open(url), "", CACHE, true);
        System.clearProperty("pcpos.formulaAutoPurchasePrice");
        // The formula gets its own pattern, "REC/", with counter 1 of the current year.
        assertEquals("REC/1/" + ChangeSetFactory.now().getYear(), formula.getString("DocNumber"));
        // the product made is priced at the ingredients' value: 3 x 4 / 2
        assertEquals(0, new BigDecimal("6").compareTo(single(db, "SELECT PurchasePriceNetto FROM DocItemExt"
                + " WHERE ReceiptId = " + CACHE.split(formula.getId("DocId"))[1] + " AND PurchasePriceNetto > 0")
                .getDecimal("PurchasePriceNetto")));
        // The used ingredient goes out of stock: product 11 ends at -3.
        assertEquals(0, new BigDecimal("-3").compareTo(single(db, "SELECT StanMag FROM Istw WHERE TowId = 11")
                .getDecimal("StanMag")));
        // Saving the formula for the sale adds one link of type 20.
        assertEquals(1, count(db, "SELECT * FROM ReceiptToReceipt WHERE Type = 20"));
        db.release();
    }

    // --- helpers

    private DbSession open() throws Exception {
        // A new URL for each test, so no rows are shared between tests; the field keeps it for
        // second sessions.
        url = TestDb.newUrl();
        DbSession db = TestDb.open(url);
        exec(db, "INSERT INTO Pos (PosId, Number) VALUES (3, 30)");
        exec(db, "INSERT INTO Store (StoreId, Number) VALUES (1, 70)");
        // The tests refer to customer 1 and payment forms 1 (Karta) and 2 (Gotówka), so these rows
        // go into an empty database in this order.
        exec(db, "INSERT INTO Customer (Name, ExternalId, ShopNumber) VALUES ('Firma', 'K-1', 4)");
        exec(db, "INSERT INTO Product (ProductId, Name) VALUES (10, 'Mleko')");
        exec(db, "INSERT INTO Product (ProductId, Name) VALUES (11, 'Cukier')");
        // Products 10 and 11 also exist as Towar rows, and their stock is read from Istw by TowId.
        exec(db, "INSERT INTO Towar (TowId, Nazwa) VALUES (10, 'Mleko'), (11, 'Cukier')");
        exec(db, "INSERT INTO Currency (Name, Code, isActive, isDefault) VALUES ('złoty', 'PLN', 1, 1)");
        exec(db, "INSERT INTO PaymentForm (Name, Type, isActive) VALUES ('Karta', 1, 1)");
        exec(db, "INSERT INTO PaymentForm (Name, Type, isActive) VALUES ('Gotówka', 0, 1)");
        return db;
    }

    private static DocumentId save(DbSession db, DataRecord document, String pattern) throws Exception {
        // Pending 0 means a normal, numbered document.
        return save(db, document, pattern, 0);
    }

    private static DocumentId save(DbSession db, DataRecord document, String pattern, int pending) throws Exception {
        // Returns just the new document's id from the saved record.
        return saveRecord(db, document, pattern, pending).getId("DocId");
    }

    /** Saves a new document of POS 3 (number 3, also the parent POS) in store number 7, numbered with the pattern. */
    private static DataRecord saveRecord(DbSession db, DataRecord document, String pattern, int pending)
            throws Exception {
        return ReceiptDao.saveDocument(document, POS, POS, pattern, db, "", CACHE, pending, "", false, 7, true, false,
                null, 3, false, false, false);
    }

    /** A document of the type: two items of products 10 (7 pcs) and 11 (5 pcs), 23% VAT included. */
    private static MutableDataRecord document(int type, String brutto) {
        BigDecimal total = new BigDecimal(brutto);
        // Netto is brutto × 100 / 123, rounded half-up to cents: 123.00 gives 100.00 and 1.00
        // gives 0.81. VAT is the difference.
        BigDecimal netto = total.multiply(new BigDecimal("100")).divide(new BigDecimal("123"), 2,
                java.math.RoundingMode.HALF_UP);
        MutableDataRecord document = record("DocumentType", type, "WarehouseId", CACHE.fromInt(1), "OperationDate",
                new Date(), "IssueDateTime", new Date(), "DeliveryDateTime", null, "TotalRetailBrutto", total,
                "TotalRetailNetto", netto, "TotalRetailVat", total.subtract(netto), "TotalToPay", total,
                "CustomerDocumentNumber", null);
        ArrayValue vat = new ArrayValue(ColumnType.STRUCT);
        vat.add(record("VatRateValue", new BigDecimal("23"), "TotalRetailNetto", netto, "TotalRetailBrutto", total,
                "TotalRetailVat", total.subtract(netto)));
        document.put("VatRateRetailInfo", vat);
        ArrayValue items = new ArrayValue(ColumnType.STRUCT);
        // The second item is fixed at 1.00 (0.81 netto) and the first takes the rest, so the items
        // add up to the total; for a total of 1.00 the first item is 0.00.
        BigDecimal first = total.subtract(new BigDecimal("1.00"));
        items.add(item(10, "7", first, first.multiply(new BigDecimal("100")).divide(new BigDecimal("123"), 2,
                java.math.RoundingMode.HALF_UP)));
        items.add(item(11, "5", new BigDecimal("1.00"), new BigDecimal("0.81")));
        document.put("DocItems", items);
        return document;
    }

    private static MutableDataRecord item(int product, String quantity, BigDecimal brutto, BigDecimal netto) {
        MutableDataRecord item = record("ProductId", CACHE.fromInt(product), "ItemId", product, "Ordinal", 0,
                "VatRateTaxFree", 0, "VatRateValue", new BigDecimal("23"), "ProductType", 0, "Barcode", "590" + product,
                "CorrectedDeliveryQuantity", new BigDecimal(quantity), "OriginalDeliveryQuantity",
                new BigDecimal(quantity),
                "CorrectedTotalRetailBrutto", brutto, "CorrectedTotalRetailNetto", netto, "IsActive", 1,
                "IsSourcePurchaseValueBrutto", false, "IsSourceRetailValueBrutto", true,
                "IsSourcePriceValueQuantity", 0, "IsPriceRetailPurchase", 0);
        // Each listed price and purchase total gets the same value 1. The items differ only in
        // product, quantity and corrected retail totals.
        for (String name : new String[] {"RetailPriceBrutto", "RetailPriceNetto", "OldRetailPriceBrutto",
            "OldRetailPriceNetto", "CorrectedPurchasePriceBrutto", "CorrectedPurchasePriceNetto",
            "DefaultPurchasePriceNetto", "DefaultPurchasePriceBrutto", "PurchasePriceNetto", "PurchasePriceBrutto",
            "OriginalTotalRetailBrutto", "OriginalTotalRetailNetto", "OriginalTotalPurchaseBrutto",
            "OriginalTotalPurchaseNetto", "CorrectedTotalPurchaseBrutto", "CorrectedTotalPurchaseNetto"}) {
            item.put(name, BigDecimal.ONE);
        }
        return item;
    }

    /** One currency paid with a card (payment form 1) and in cash (2), with change. */
    private static ArrayValue payments(String card, String cash, String change) {
        ArrayValue forms = new ArrayValue(ColumnType.STRUCT);
        forms.add(record("PaymentForm", record("PaymentFormId", CACHE.fromInt(1), "Type", 1), "Value",
                new BigDecimal(card), "ValueInCurrency", new BigDecimal(card), "Description", ""));
        forms.add(record("PaymentForm", record("PaymentFormId", CACHE.fromInt(2), "Type", 0), "Value",
                new BigDecimal(cash), "ValueInCurrency", new BigDecimal(cash), "Description", ""));
        ArrayValue currencies = new ArrayValue(ColumnType.STRUCT);
        // Paid total is card plus cash minus change, for example 50 + 78 − 5 = 123.
        BigDecimal total = new BigDecimal(card).add(new BigDecimal(cash)).subtract(new BigDecimal(change));
        currencies.add(record("Currency", record("CurrencyId", CACHE.fromInt(1)), "CurrencyRate", BigDecimal.ONE,
                "Total", total, "TotalInCurrency", total, "Change", new BigDecimal(change), "ChangeInCurrency",
                new BigDecimal(change), "PaymentForms", forms));
        return currencies;
    }

    /**
     * Reads names and values in pairs. An odd count fails on the last name, and a name that is not
     * a String throws ClassCastException.
     */
    private static MutableDataRecord record(Object... namesAndValues) {
        MutableDataRecord record = new MutableDataRecord();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /** The first item of the saved document. */
    private static ReceiptItemRecord item(DbSession db, DocumentId id) throws Exception {
        int[] key = CACHE.split(id);
        // Points at the saved document's first item and repeats document()'s first line: product
        // 10, quantity 7.
        ReceiptItemRecord item = new ReceiptItemRecord();
        item.setPosId(key[0]);
        item.setReceiptId(key[1]);
        item.setReceiptItemId(firstItem(db, " WHERE PosId = " + key[0] + " AND ReceiptId = " + key[1]));
        item.setProductId(10);
        item.setQuantity(Amount.valueOf(7));
        return item;
    }

    private static String number(DbSession db, int type, int counter) {
        // Type and counter pick a single document in these tests, since each test saves at most
        // one document of a type per counter.
        return single(db, "SELECT DocNr FROM Receipt WHERE Type = " + type + " AND DocCounter = " + counter)
                .getString("DocNr");
    }

    private static int firstItem(DbSession db, String where) {
        // The smallest item id is the first item saved.
        return single(db, "SELECT MIN(ReceiptItemId) AS Id FROM ReceiptItem" + where).getInt("Id");
    }

    private static List<DataRecord> rows(DeviceIterator cursor) {
        List<DataRecord> rows = new ArrayList<>();
        // Reads the whole cursor into a list and then closes it, so callers never hold an open
        // cursor.
        while (cursor.hasNext()) {
            rows.add(cursor.next());
        }
        cursor.close();
        return rows;
    }

    private static DataRecord single(DbSession db, String sql) {
        return DbUtil.querySingle(db, sql, DbUtil.newParams(), null, false);
    }

    private static int count(DbSession db, String sql) {
        // Counts by reading every row, so the SQL passed in can be a plain SELECT *.
        return rows(DbUtil.query(db, sql, DbUtil.newParams(), null, false)).size();
    }

    private static int exec(DbSession db, String sql) {
        // Returns what DbUtil.execute returns; contractReadsAsDocumentOfType1011 uses that value
        // as the new row's id.
        return DbUtil.execute(db, sql, DbUtil.newParams(), "", false);
    }
}
