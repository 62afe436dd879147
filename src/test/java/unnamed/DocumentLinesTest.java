/*
 * Runs the line records of documents, receipts and goods issues against a test database, and
 * checks the mappers and the cache that build receipt ids. Each database test opens its own
 * session through TestDb and inserts only the rows it needs. It then drives append, save, copy and
 * delete, and checks the result by reading rows back through the record classes' own finders or
 * plain SQL counts. The mapper tests work on an in-memory ColumnMap and row array, with no
 * database.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The line records of PozDok, PozPar and PozWz on H2, and the id rules of the row mappers. */
class DocumentLinesTest {

    /**
     * The logger that appendLine takes.
     */
    private static final AppLogger LOG = new AppLogger("DocumentLinesTest");

    @Test
    void documentLinesAreAppendedSavedCopiedAndDeleted() throws Exception {
        DbSession db = TestDb.open();
        exec(db, "insert into Jm (JmId, Nazwa) values (1, 'szt')");
        int goodsId = exec(db, "insert into Towar (Nazwa, Kod, JmId) values ('Mleko', '5900001', 1)");
        exec(db, "insert into TekstPoz (DokId, Kolejnosc, Znaczenie, Tekst) values (1, 1, 37, 'Mleko 2%')");
        // Two appends of the same line to document 1 get orders 1 and 2.
        for (int i = 0; i < 2; i++) {
            DocumentLine line = new DocumentLine();
            line.setDocId(1);
            line.setGoodsId(goodsId);
            line.setQuantityPlus(Amount.valueOf(2));
            line.setQuantityMinus(Amount.ZERO);
            line.setTaxRate(23);
            line.setPriceAfterDiscount(Amount.parse("3.50"));
            line.setValue(Amount.parse("7.00"));
            line.appendLine(db, LOG);
        }
        assertEquals(List.of(1, 2), orders(DocumentLine.findByDocument(1, db, false)));

        // save updates the row of an existing key; saveWithColumns writes the changed columns too
        DocumentLine second = DocumentLine.findLine(db, 1, 2, false);
        second.setValue(Amount.parse("6.50"));
        second.save(true, db, false);
        // Amounts are compared with compareTo equal to zero rather than with equals.
        assertEquals(0, Amount.parse("6.50").compareTo(DocumentLine.findLine(db, 1, 2, false).getValue()));
        second.setQuantityMinus(Amount.ONE);
        second.saveWithColumns(true, db, false);
        // The line has plus 2 and now minus 1, and the balance read back is 1.
        assertEquals(0, Amount.ONE.compareTo(DocumentLine.findLine(db, 1, 2, false).getBalance()));

        // Copies document 1's lines into document 7, keeping their orders 1 and 2.
        DocumentLine.copyLines(db, 1, 7, false);
        assertEquals(List.of(1, 2), orders(DocumentLine.findByDocument(7, db, false)));

        // Deleting order 2 leaves order 1 as it was, with no renumbering.
        DocumentLine.deleteLine(db, 1, 2, false);
        assertNull(DocumentLine.findLine(db, 1, 2, false));
        assertEquals(List.of(1), orders(DocumentLine.findByDocument(1, db, false)));

        // the line's own name wins over the goods card's; the barcode falls back to the card's
        DeviceIterator details = DocumentLine.queryLineDetails(db, 1);
        DataRecord first = details.next();
        details.close();
        assertEquals("Mleko 2%", first.getString("NazwaTowaru"));
        assertEquals("5900001", first.getString("KodKreskowy"));
        assertEquals("szt", first.getString("Jednostka"));
        db.release();
    }

    @Test
    void receiptLinesAreValidatedSavedAndDeleted() throws Exception {
        DbSession db = TestDb.open();
        ParagonLine line = new ParagonLine();
        line.setParId(4);
        line.setOrder(1);
        line.setGoodsId(5);
        line.setLineType(4);
        // The first save, with line type 4 and no quantity or gross value yet, throws DbException
        // and writes nothing.
        assertThrows(DbException.class, () -> line.validateAndSave(db));
        line.setLineType(0);
        line.setQuantity(Amount.ONE);
        line.setGrossValue(Amount.parse("9.99"));
        line.validateAndSave(db);
        line.setGrossValue(Amount.parse("8.99"));
        // A second save with the same receipt id and order changes that row, so the count stays 1
        // and the maximum value is the new 8.99.
        line.validateAndSave(db);
        DataRecord row = DbUtil.querySingle(db, "select count(*) as N, max(WartoscBrutto) as V from PozPar",
                DbUtil.newParams(), null, false);
        assertEquals(1, row.getInt("N"));
        assertEquals(0, Amount.parse("8.99").compareTo(Amount.of(row.getDecimal("V"))));

        ParagonLine.deleteLine(db, 4, 1, false);
        // After the only line is deleted, the receipt has no line orders left.
        DeviceIterator rest = ParagonLine.queryLineOrders(db, 4, true);
        assertEquals(false, rest.hasNext());
        rest.close();
    }

    @Test
    void goodsIssueLinesAreInsertedUpdatedAndDeleted() throws Exception {
        DbSession db = TestDb.open();
        MutableDataRecord values = new MutableDataRecord();
        values.put("WzId", 3);
        values.put("Kolejnosc", 1);
        values.put("TowId", 5);
        values.put("IloscPlus", Amount.ONE.toBigDecimal());
        // The line is built from a record keyed by PozWz column names.
        WzLine line = new WzLine(values);
        line.save(true, db, false);

        // the clone has its own values: changing it and saving updates the one row
        WzLine clone = (WzLine) line.clone();
        clone.setGoodsId(6);
        clone.save(true, db, false);
        DataRecord row = DbUtil.querySingle(db, "select count(*) as N, max(TowId) as T from PozWz", DbUtil.newParams(),
                null, false);
        assertEquals(1, row.getInt("N"));
        assertEquals(6, row.getInt("T"));

        DeviceIterator orders = WzLine.queryLineOrders(db, 3, false);
        assertEquals(1, orders.next().getInt("Kolejnosc"));
        orders.close();
        WzLine.deleteLine(db, 3, line.getOrder(), false);
        // The table is empty after the delete, so the single-row query gives null.
        assertNull(DbUtil.querySingle(db, "select WzId from PozWz", DbUtil.newParams(), null, true));
    }

    @Test
    void receiptMappersBuildIdsOfPosThenReceipt() {
        // The row holds ReceiptId 1024 and PosId 3, and both mappers build the id with the POS
        // part first: (3, 1024).
        ColumnMap in = columns("ReceiptId", "PosId", "OperationDate", "Type", "ExternalId", "IsPending");
        Object[] row = {1024, 3, null, "1", null, 0};
        DocumentId id = new DocumentId(3, 1024);
        assertEquals(id, new ReceiptKeyMapper().mapRow(in, row)[0]);
        Object[] header = new ReceiptHeaderMapper(PosCacheFactory.getInstance()).mapRow(in, row);
        assertEquals(id, header[0]);
        // For this row the header's fourth value comes out as an empty string.
        assertEquals("", header[3]);
    }

    @Test
    void posCacheSplitsAndJoinsIds() throws Exception {
        PosCache cache = PosCacheFactory.getInstance();
        // Two parts joined and split again give back 3 and 1024 in their order.
        assertArrayEquals(new int[] {3, 1024}, cache.split(cache.fromParts(3, 1024)));
        assertEquals(77, cache.toInt(cache.fromInt(77)));
        // toInt of a three-part id gives its last part, 5.
        assertEquals(5, cache.toInt(cache.createId(3, 1024, 5)));
        // An empty id has no parts to split and throws RecordException.
        assertThrows(RecordException.class, () -> cache.split(cache.emptyId()));
    }

    /**
     * Gives each name its position as the column index, all typed STRING, to match the Object[]
     * rows of the mapper tests.
     */
    private static ColumnMap columns(String... names) {
        ColumnMap map = ColumnMapFactory.create();
        for (int i = 0; i < names.length; i++) {
            map.addColumn(names[i], new ColumnInfo(i, ColumnType.STRING));
        }
        return map;
    }

    private static List<Integer> orders(ArrayList<DocumentLine> lines) {
        List<Integer> orders = new ArrayList<>();
        for (DocumentLine line : lines) {
            orders.add(line.getOrder());
        }
        return orders;
    }

    /**
     * Returns DbUtil.execute's int result, which the first test uses as the goods id.
     */
    private static int exec(DbSession db, String sql) {
        return DbUtil.execute(db, sql, DbUtil.newParams(), "", false);
    }
}
