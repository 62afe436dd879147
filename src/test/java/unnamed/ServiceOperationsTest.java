/*
 * Runs the manager's service operations against a database seeded in start with receipts, a
 * product, its stock and a refund invoice whose link was lost. start also writes the head office's
 * session file and serves HeadOffice on its own thread. It then starts the frame with the data
 * exchange, backup, inventory export and document export settings, and logs in. The tests have no
 * fixed order and share one database. Each therefore checks only seeded rows the others keep, and
 * the last one uses old-dated documents. The helpers yes, type and message answer the option panes
 * the operations show, found by title.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import stubs.HeadOffice;

/**
 * The service operations of the Kontrola menu of a manager in the back office, with the data
 * exchange on (the head office's stand-in only ends each session). The frame's service mode
 * (active), which adds the stock repair and the last import time, is set before the login.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ServiceOperationsTest {

    /**
     * The submenu under Kontrola that holds most of the operations tested here.
     */
    private static final String SERVICE = "Operacje serwisowe";

    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;
    private Path office;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,EXIT_PROGRAM");
        // The tests read ReceiptId 2, 3 and 4 as PZ/1, FV/1 and FK/1, so these inserts must stay
        // in this order on the fresh database. PZ/1 is a delivery of 5 while Istw says 99, which
        // gives the stock repair something to fix. DocExt names FV/1 on receipt 4 only by number.
        DbUtil.execute(TestDb.open(url), "INSERT INTO Store (StoreId, Number) VALUES (1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('100', 'Mleko', 3.49, 1, 1);"
                // an old receipt, a delivery of 5, an invoice and its refund invoice that lost its link
                + "INSERT INTO Receipt (PosId, Type, DocNr, StoreId, OperationDate) VALUES (1, 1, 'PA/1', 1, '2001-03-01');"
                + "INSERT INTO Receipt (PosId, Type, DocNr, StoreId, OperationDate, ExternalId) VALUES"
                + " (1, 1001, 'PZ/1', 1, CURRENT_TIMESTAMP, 'D9');"
                + "INSERT INTO ExportPart (PosId, ReceiptId, LastPart, Exported) VALUES (1, 2, -1, CURRENT_TIMESTAMP);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity) VALUES (1, 2, 1, 5);"
                + "INSERT INTO Istw (TowId, MagId, StanMag) VALUES (1, 1, 99);"
                + "INSERT INTO Receipt (PosId, Type, DocNr, OperationDate) VALUES (1, 9, 'FV/1', CURRENT_TIMESTAMP);"
                + "INSERT INTO Receipt (PosId, Type, DocNr, OperationDate) VALUES (1, 12, 'FK/1', CURRENT_TIMESTAMP);"
                + "INSERT INTO DocExt (PosId, ReceiptId, ExternalDocNumber) VALUES (1, 4, 'FV/1')",
                DbUtil.newParams(), "", true);
        // HeadOffice works from this directory. The exchange test counts the lines of received.txt
        // in it.
        office = dir.resolve("headoffice");
        Files.createDirectories(office);
        Files.write(office.resolve("session.txt"), List.of("stopDbxSession"));
        HeadOffice headOffice = new HeadOffice(office);
        // The port HeadOffice got is read back with getPort and passed to the frame as
        // DataExchange/Port.
        headOffice.listen(0);
        // Serving on its own thread keeps the head office answering while the tests drive the
        // frame.
        new Thread(headOffice::serve).start();
        frame = Ui.start(dir, url, Map.of("Modules/DocumentExport", "true", "Modules/InventoryExport", "true",
                "Application/Mode", "PosAdmin", "Database/BackupPath", dir.resolve("backup").toString(),
                "Inventory/ExportFile", dir.resolve("inw.txt").toString(), "DataExchange/Host", "localhost",
                "DataExchange/Port", "" + headOffice.getPort()));
        frame.active = true;
        logInAtStart("kier", "1234");
    }

    /**
     * Opens its own connection for each query. The tests treat a null result as no matching row.
     */
    private DataRecord row(String sql) throws Exception {
        return DbUtil.querySingle(TestDb.open(url), sql, DbUtil.newParams(), null, true);
    }

    /**
     * Finds the modal dialog by title and answers its option pane with Yes. Several operations
     * show their confirmation with an empty title.
     */
    private void yes(String title) throws Exception {
        answer(optionPane(dialog(title, true)), JOptionPane.YES_OPTION);
    }

    /**
     * Sets the input value first and then the OK value. The pane ends on the value, so the text
     * must already be in place.
     */
    private void type(String title, String text) throws Exception {
        JOptionPane input = optionPane(dialog(title, true));
        onEdt(() -> {
            input.setInputValue(text);
            input.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    /**
     * The message is read before answering, because answering closes the pane.
     */
    private String message(String title) throws Exception {
        JOptionPane pane = optionPane(dialog(title, true));
        String text = String.valueOf(pane.getMessage());
        answer(pane, JOptionPane.OK_OPTION);
        return text;
    }

    @Test
    void theDatabaseIsCleanedUpToTheDayWithBackupsBeforeAndAfter() throws Exception {
        // Cleans up to 2010-01-01: PA/1 of 2001 must go, while PZ/1, dated today, stays. The two
        // backups are the only files the backup directory gets in this class.
        menu(frame, "Kontrola", SERVICE, "Wykonaj czyszczenie bazy danych");
        JDialog options = dialog("Czyszczenie bazy", false);
        onEdt(() -> {
            find(options, JTextField.class, f -> true).setText("2010-01-01");
            return null;
        });
        click(options, "OK");
        yes("");
        assertEquals("Czyszczenie bazy zakonczone pomyslnie", message(""));
        assertNull(row("SELECT * FROM Receipt WHERE DocNr = 'PA/1'"));
        assertEquals("PZ/1", row("SELECT DocNr FROM Receipt WHERE ReceiptId = 2").getString("DocNr"));
        assertEquals(2, Files.list(dir.resolve("backup")).count());
    }

    @Test
    void theRefundInvoiceIsLinkedAgainToTheInvoiceItNames() throws Exception {
        // FK/1 (receipt 4) names FV/1 through DocExt. The repair links it to receipt 3 with a type
        // 9 row, and reports one document found and changed.
        menu(frame, "Kontrola", SERVICE, "Naprawa faktur do zwrotow");
        yes("");
        assertEquals("Znaleziono i zmieniono 1", message("Naprawa dokumentow"));
        assertEquals(3, row("SELECT ReceiptId2 FROM ReceiptToReceipt WHERE ReceiptId = 4 AND Type = 9")
                .getInteger("ReceiptId2"));
    }

    @Test
    void documentsFromADayAreMarkedToGoOutAgain() throws Exception {
        menu(frame, "Kontrola", SERVICE, "Ponowny eksport dokumentow");
        // From 2020-01-01 the count is 3: PZ/1, FV/1 and FK/1 are dated today. PA/1 of 2001 and
        // the 2015 documents of the last test fall before that day, so the count holds in any test
        // order.
        type("Ponowny eksport dokumentow", "2020-01-01");
        assertTrue(message("Ponowny eksport dokumentow").endsWith(": 3"));
        // Marking a document to go out again removes its ExportPart row and adds a type 90
        // description that starts with "Ponowny eksport".
        assertNull(row("SELECT * FROM ExportPart WHERE ReceiptId = 2"));
        assertTrue(row("SELECT Description FROM ReceiptDescription WHERE ReceiptId = 2 AND DescType = 90")
                .getString("Description").startsWith("Ponowny eksport"));
    }

    @Test
    void theStockIsCountedAgainFromTheDocuments() throws Exception {
        menu(frame, "Kontrola", SERVICE, "Naprawa stanow");
        yes("");
        // Stock is counted from the documents, so the seeded 99 becomes the 5 of the PZ/1
        // delivery. compareTo is used because the stored decimal may have another scale than "5".
        assertEquals("Stany towarowe zostaly naprawione", message("Stany towarowe zostaly naprawione"));
        assertEquals(0, new java.math.BigDecimal("5").compareTo(
                row("SELECT StanMag FROM Istw WHERE TowId = 1").getDecimal("StanMag")));
    }

    @Test
    void theLastImportTimeIsSetForTheNextSession() throws Exception {
        menu(frame, "Kontrola", SERVICE, "Ustaw czas ostatniego importu");
        // The typed minutes come back stored with seconds and milliseconds under
        // ExportWorker.LAST_IMPORT.
        type("Ustaw czas ostatniego importu", "2024-05-01 10:00");
        message("Ustaw czas ostatniego importu");
        assertEquals("2024-05-01 10:00:00.000", row("SELECT Wartosc FROM ParamConfig WHERE Nazwa = '"
                + ExportWorker.LAST_IMPORT + "'").getString("Wartosc"));
    }

    @Test
    void theServiceDataExchangeShowsTheStateAndRunsASession() throws Exception {
        menu(frame, "Kontrola", SERVICE, "Serwisowa wymiana danych");
        yes("");
        JDialog service = dialog("Serwisowa wymiana danych", false);
        JTable table = onEdt(() -> find(service, JTable.class, t -> true));
        assertTrue(onEdt(() -> table.getRowCount()) > 3);
        click(service, "Wymiana danych");
        // await keeps polling while the check gives null. Two clPosStartDataExchange lines are
        // expected: one session before the click, and one from it.
        await("the second session", () -> Files.readAllLines(office.resolve("received.txt"), StandardCharsets.UTF_8)
                .stream().filter(l -> l.startsWith("clPosStartDataExchange")).count() == 2 ? true : null);
        click(service, "Zamknij");
        gone(service);
    }

    @Test
    void theProductsGoToTheInventoryDevicesFile() throws Exception {
        // Not under the service submenu. The file's first line is tab-separated: the code, the
        // name and the price with four decimals (3.49 becomes 3.4900).
        menu(frame, "Kontrola", "Eksport danych na inwentaryzator");
        message("Eksport danych na inwentaryzator");
        assertTrue(Files.readAllLines(dir.resolve("inw.txt")).get(0).startsWith("100\tMleko\t3.4900\t"));
    }

    /** Runs the task the maker makes with its latch on the document service, and waits for it. */
    private static <T extends Runnable> T run(java.util.function.Function<ServiceFacade.Latch, T> make)
            throws Exception {
        // The latch exists before the task, because the task takes it in its constructor and the
        // service waits on the same latch. The task is returned so that its result or error can be
        // read afterwards.
        ServiceFacade.Latch done = new ServiceFacade.Latch();
        T task = make.apply(done);
        ServiceFacade.getInstance().run(task, done);
        return task;
    }

    private DocumentId document(String number) throws Exception {
        // The number is pasted into the SQL as it stands. The DocumentId is built from the row's
        // PosId and ReceiptId.
        DataRecord row = row("SELECT PosId, ReceiptId FROM Receipt WHERE DocNr = '" + number + "'");
        return PosCacheFactory.getInstance().fromParts(row.getInt("PosId"), row.getInt("ReceiptId"));
    }

    /** Of an old day, so that the other operations leave them. */
    @Test
    void aRefundIsNumberedAndLimitedToWhatIsLeftAndAWzIsIssuedToAReceipt() throws Exception {
        // PA/7 sells 2 of product 1 for 10 and 1 of product 2 for 5. ZW/7 refunds 1 of product 1
        // for 4 and is linked to PA/7 with type 8. The patterns give refunds KP/{COUNTER} and
        // releases WZ/{COUNTER}.
        DbUtil.execute(TestDb.open(url), "INSERT INTO DocNumbering VALUES ('RECEIPT_REFUND', 'KP/{COUNTER}');"
                + "INSERT INTO DocNumbering VALUES ('EXTERNAL_RELEASE', 'WZ/{COUNTER}');"
                + "INSERT INTO Receipt (PosId, Type, DocNr, OperationDate) VALUES (1, 1, 'PA/7', '2015-06-01');"
                + "INSERT INTO Receipt (PosId, Type, DocNr, OperationDate) VALUES (1, 8, 'ZW/7', '2015-06-02');"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity, TotalBrutto) SELECT 1, ReceiptId, 1, 2,"
                + " 10 FROM Receipt WHERE DocNr = 'PA/7';"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity, TotalBrutto) SELECT 1, ReceiptId, 2, 1,"
                + " 5 FROM Receipt WHERE DocNr = 'PA/7';"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity, TotalBrutto) SELECT 1, ReceiptId, 1, 1,"
                + " 4 FROM Receipt WHERE DocNr = 'ZW/7';"
                + "INSERT INTO ReceiptToReceipt (PosId, ReceiptId, PosId2, ReceiptId2, Type) SELECT 1, z.ReceiptId, 1,"
                + " p.ReceiptId, 8 FROM Receipt z, Receipt p WHERE z.DocNr = 'ZW/7' AND p.DocNr = 'PA/7'",
                DbUtil.newParams(), "", true);
        ServiceFacade service = ServiceFacade.getInstance();
        DocumentId receipt = document("PA/7");
        DocumentId refund = document("ZW/7");
        MutableDataRecord milk = new MutableDataRecord();
        milk.put("ProductId", 1);
        // What is left of milk on PA/7: 10 − 4 refunded = 6.00.
        ServiceQueryTask left = run(done -> new ServiceQueryTask(service, receipt, milk, null, done));
        assertEquals("6.00", left.result.format(2));
        // With ZW/7 passed as the refund being changed, its own 4 is not taken off, so the full
        // 10.00 is left.
        ServiceQueryTask changed = run(done -> new ServiceQueryTask(service, receipt, milk, refund, done));
        assertEquals("10.00", changed.result.format(2));
        // The whole receipt has 10 + 5 − 4 = 11 left. Asking for 20 gives back only those 11.00.
        ServiceFilterQueryTask asked = run(done -> new ServiceFilterQueryTask(service,
                Amount.of(new java.math.BigDecimal("20")), receipt, done));
        assertEquals("11.00", asked.result.format(2));

        MutableDataRecord correction = new MutableDataRecord();
        correction.put("DocId", refund);
        correction.put("DocNumber", "ZW/7");
        correction.put("Date", new java.util.Date());
        OrderDocument numbered = ArrayUtil.toOrderDocument(correction);
        // The refund pattern numbers the correction KP/1, both in the document object and on the
        // stored receipt.
        run(done -> new ServiceYDocumentTask(service, numbered, done));
        assertEquals("KP/1", numbered.getNumber());
        assertEquals("KP/1", row("SELECT DocNr FROM Receipt WHERE ReceiptId = " + refund.getParts()[1]).getString("DocNr"));
        // no pattern for the correction of an invoice: the number is made of the year and its own
        OrderDocument unnumbered = ArrayUtil.toOrderDocument(correction);
        run(done -> new ServiceZDocumentTask(service, unnumbered, done));
        // Built from "ZWPAR/", the two-digit year (Year.now() % 100) and the document's own number
        // ZW/7.
        assertEquals("ZWPAR/" + (java.time.Year.now().getValue() % 100) + "/ZW/7", unnumbered.getNumber());

        // Every field the release reads is set, even to null, zero or an empty array of structs.
        MutableDataRecord wz = new MutableDataRecord();
        wz.put("WarehouseId", PosCacheFactory.getInstance().fromInt(1));
        java.util.Date old = java.sql.Timestamp.valueOf("2015-06-03 10:00:00");
        wz.put("OperationDate", old);
        wz.put("IssueDateTime", old);
        wz.put("DeliveryDateTime", null);
        wz.put("CustomerDocumentNumber", null);
        wz.putArray("VatRateRetailInfo", new ArrayValue(ColumnType.STRUCT));
        for (String total : new String[] {"TotalRetailBrutto", "TotalRetailNetto", "TotalRetailVat", "TotalToPay"}) {
            wz.put(total, java.math.BigDecimal.ZERO);
        }
        wz.putArray("DocItems", new ArrayValue(ColumnType.STRUCT));
        MutableDataRecord sold = new MutableDataRecord();
        sold.put("DocId", receipt);
        // Issued with the EXTERNAL_RELEASE type for the receipt given in sold. The pattern makes
        // it WZ/1, it is stored with Type 1015, and a ReceiptToReceipt row links it back to PA/7.
        ServiceTypedTask issued = run(done -> new ServiceTypedTask(service, wz, sold, done, ReceiptType.EXTERNAL_RELEASE));
        assertNull(issued.error);
        assertEquals("WZ/1", issued.result.getString("DocNumber"));
        assertEquals(receipt.getParts()[1], row("SELECT l.ReceiptId2 FROM ReceiptToReceipt l JOIN Receipt r ON r.PosId ="
                + " l.PosId AND r.ReceiptId = l.ReceiptId WHERE r.DocNr = 'WZ/1' AND r.Type = 1015").getInt("ReceiptId2"));
    }
}
