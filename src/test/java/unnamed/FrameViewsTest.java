/*
 * UI tests that start the whole program once for the class against a seeded database and log in an
 * operator holding every permission needed. They then open report windows, views and the
 * print-template menu and compare what each shows with the seed. The PER_CLASS lifecycle lets
 * @BeforeAll be an instance method, so frame and url are shared by every test. Each report is
 * opened through invokeLater and read by rows, which finds the window by its title, flattens its
 * table to text and closes it. So each test leaves no report open for the next to find. Printing
 * goes to a file that printout polls.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The print templates of the Kontrola menu, the report windows, views and lists that the frame
 * opens, on the program as it starts.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class FrameViewsTest {

    /**
     * The directory is static because the class-wide setup and every test share it.
     */
    @TempDir
    static Path dir;

    private MainAppFrame frame;
    private String url;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        Files.createDirectories(dir.resolve("data"));
        // Each permission in the list opens one of the windows below. Without it, that window
        // would not appear.
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,SALES_REPORT,CASHIER_REPORT,PAYMENTS,STOCK,CASH_STATE_CONTROL,STOCKTAKE_ANALYSIS,EXIT_PROGRAM");
        // All receipts belong to operator 1. Receipts 1, 2 and 4 are today, receipt 3 is
        // yesterday, and receipt 5 is the pay-out.
        String seed = "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES"
                + " ('Gotówka', 0, 1, 1), ('Karta', 1, 0, 1);"
                + "INSERT INTO Receipt (PosId, ReceiptId, OperatorId, OperationDate, Type) VALUES (1, 1, 1, CURRENT_TIMESTAMP, 1),"
                + " (2, 2, 1, CURRENT_TIMESTAMP, 1), (1, 3, 1, DATEADD(DAY, -1, CURRENT_TIMESTAMP), 1);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity, TotalBrutto, IsReturn) VALUES"
                + " (1, 1, 1, 2, 5, 0), (1, 1, 2, 1, 7, 0), (2, 2, 1, 1, 2.50, 0), (1, 3, 1, 1, 2.50, 0);"
                + "INSERT INTO ReceiptPayment (PosId, ReceiptId, CurrencyId, PaymentFormId, Value, Change) VALUES"
                + " (1, 1, 1, 1, 20, 8), (2, 2, 1, 2, 2.50, 0), (1, 3, 1, 1, 2.50, 0);"
                // an open shift of kier with a receipt and a pay-out (type 4) in it
                + "INSERT INTO CashierShift (PosNumber, OperatorId, OpenTime, OpenCash) VALUES (1, 1, CURRENT_TIMESTAMP, 100);"
                + "INSERT INTO Receipt (PosId, ReceiptId, OperatorId, OperationDate, ShiftId, Type, IsPending) VALUES"
                + " (1, 4, 1, CURRENT_TIMESTAMP, 1, 1, 0), (1, 5, 1, CURRENT_TIMESTAMP, 1, 4, 0);"
                + "INSERT INTO ReceiptPayment (PosId, ReceiptId, CurrencyId, PaymentFormId, Value, Change) VALUES"
                + " (1, 4, 1, 1, 50, 5), (1, 5, 1, 1, 30, 0);"
                // the safe (store 7) opened and paid into today, and a stock-taking of two products
                + "INSERT INTO Receipt (PosId, ReceiptId, OperatorId, OperationDate, StoreId, Type, DocNr) VALUES"
                + " (1, 6, 1, CURRENT_TIMESTAMP, 7, 21, 'OS/1'), (1, 7, 1, CURRENT_TIMESTAMP, 7, 23, 'WS/1');"
                + "INSERT INTO ReceiptPayment (PosId, ReceiptId, CurrencyId, PaymentFormId, ValueInCurrency) VALUES"
                + " (1, 6, 1, 1, 500), (1, 7, 1, 1, 120);"
                + "INSERT INTO Towar (TowId, Nazwa, Kod, CenaDet, Zmiana) VALUES (1, 'Chleb', '1001', 2.50, CURRENT_TIMESTAMP),"
                + " (2, 'Maslo', '1002', 7, DATEADD(DAY, -3, CURRENT_TIMESTAMP));"
                + "INSERT INTO Pos (PosId, Number, Name) VALUES (1, 1, 'Kasa 1'), (2, 2, 'Kasa 2');"
                + "INSERT INTO Istw (TowId, MagId, StanMag) VALUES (1, 1, 10);"
                + "INSERT INTO PozDok (DokId, Kolejnosc, TowId, IloscPlus, IloscMinus, CenaDet) VALUES"
                + " (10, 1, 1, 8, 10, 2.50), (10, 2, 2, 3, 3, 7)";
        // The seed is split on ';' and run one statement at a time, so no value in it may contain
        // a semicolon.
        for (String statement : seed.split(";")) {
            DbUtil.execute(TestDb.open(url), statement, DbUtil.newParams(), "", true);
        }
        // Printed output goes to printer.txt. The data directory ends with a separator. The safe's
        // storage 7 matches the StoreId 7 of documents OS/1 and WS/1.
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", dir.resolve("printer.txt").toString(),
                "Paths/DataDirectory", dir.resolve("data") + File.separator, "Safe/StorageId", "7"));
        logInAtStart("kier", "1234");
    }

    private String printout() throws Exception {
        // Returning null keeps await polling until the printer file appears.
        return await("the printout", () -> Files.exists(dir.resolve("printer.txt"))
                ? new String(Files.readAllBytes(dir.resolve("printer.txt")), StandardCharsets.UTF_8) : null);
    }

    /** The cashiers' receipts and the payments of the day, the stock. */
    @Test
    void theDayReportsSumTheReceiptsOfTheDay() throws Exception {
        SwingUtilities.invokeLater(frame::openCashierReport);
        // The total 14.50 is receipt 1's lines (5 + 7) plus receipt 2's 2.50, while receipt 3 is
        // dated yesterday.
        assertEquals("Anna Nowak 2 14.50", rows("Raport kasjerów"));

        SwingUtilities.invokeLater(frame::openPaymentsView);
        // The cash total is consistent with today's payments less change, with the type-4 pay-out
        // taken off: (20 − 8) + (50 − 5) − 30 = 27.00 over three payments. The card holds receipt
        // 2's 2.50.
        assertEquals("Gotówka 3 27.00|Karta 1 2.50", rows("Raport płatności"));

        SwingUtilities.invokeLater(frame::openStockView);
        // The stock is 10 × 2.50 = 25.00. The double space comes from an empty cell. Maslo has no
        // Istw row and so is not listed.
        assertEquals("Chleb 1001  10.00 25.00", rows("Stany towarów"));
    }

    /** The cash of the open shift, the safe's history of the day, the stock-taking's differences. */
    @Test
    void theCashStateTheSafeHistoryAndTheStocktakeAnalysisShowTheirDocuments() throws Exception {
        SwingUtilities.invokeLater(frame::checkCashStatus);
        // The shift opened with 100.00. Its cash is receipt 4's 50 − 5 = 45 less the 30 paid out,
        // which is 15.00.
        assertEquals("Gotówka na początek 100.00|Gotówka 15.00", rows("Kontrola stanu kasy"));

        SwingUtilities.invokeLater(frame::showOperationHistory);
        // The parameters dialog is confirmed with its defaults before the history window opens.
        click(dialog("Konfiguracja parametrow dla raportu historii operacji", false), "OK");
        // Only the documents of storage 7 appear, with their ValueInCurrency amounts.
        assertEquals("OS/1 Otwarcie sejfu Anna Nowak 500.00|WS/1 Wpłata do sejfu Anna Nowak 120.00", rows("Historia operacji na sejfie"));

        MutableDataRecord stocktake = new MutableDataRecord();
        // The analysis reads the PozDok rows of document 10.
        stocktake.put("DocId", new DocumentId(1, 10));
        SwingUtilities.invokeLater(() -> frame.showStocktakeAnalysis(stocktake));
        // Chleb was counted at 8 against a stock of 10: −2 × 2.50 = −5.00. Maslo's 3 against 3
        // gives no difference.
        assertEquals("Chleb 1001 8.00 10.00 -2.00 -5.00|Maslo 1002 3.00 3.00 0.00 0.00",
                rows("Analiza remanentu Spis z natury"));
    }

    /** The cashier's shifts from the frame; the goods changed since yesterday in the station's dialog. */
    @Test
    void theCashiersShiftsAndTheGoodsChangedAreShown() throws Exception {
        CashierClearing kier = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getUser(false);
        SwingUtilities.invokeLater(() -> frame.showCashierChangesPreview(kier, null));
        // The trailing space comes from an empty cell next to the opening cash.
        assertEquals("100.00 ", rows("Zmiany kasjera Anna Nowak")); // open, not closed

        ChangeReport changes = new ChangeReport(null, frame);
        ChangeSet from = ChangeSetFactory.now();
        // From is now minus one day. Chleb changed now and is shown, while Maslo changed three
        // days ago and is not.
        from.addDays(-1);
        changes.setFrom(from);
        changes.setTo(ChangeSetFactory.now());
        changes.load();
        SwingUtilities.invokeLater(() -> Session.getUi().showReport(frame, changes));
        assertEquals("Chleb 1001 2.50", rows("Zmiany danych towarów"));
    }

    /** The station's data and the program's functions, from the frame. */
    @Test
    void theStationsDataAndTheFunctionsOpenFromTheFrame() throws Exception {
        SwingUtilities.invokeLater(frame::showDataView);
        JDialog station = dialog("Dane stanowiska", false);
        // Column 2 of the first row holds the first Pos row's name.
        assertEquals("Kasa 1", onEdt(() -> find(station, JTable.class, t -> true).getValueAt(0, 2)));
        onEdt(() -> {
            // This dialog is closed directly rather than through rows, so it does not linger for
            // the later dialog lookups.
            station.dispose();
            return null;
        });

        SwingUtilities.invokeLater(frame::showStartPanel);
        JDialog functions = dialog("Funkcje programu", false);
        click(functions, "Raport godzinowy");
        // The functions dialog must be gone before the function's own dialog is looked up.
        gone(functions);
        click(dialog("Raport godzinowy", false), "Anuluj");
    }

    /** The rows of the report window of the title, the cells of each after the date; closes it. */
    private static String rows(String title) throws Exception {
        JDialog report = dialog(title, false);
        // Only a ReportTable counts, so other tables in the window are ignored.
        JTable table = onEdt(() -> find(report, ReportTable.class, t -> true));
        String rows = onEdt(() -> {
            StringBuilder text = new StringBuilder();
            for (int row = 0; row < table.getRowCount(); row++) {
                text.append(row > 0 ? "|" : "");
                for (int column = 0; column < table.getColumnCount(); column++) {
                    Object value = table.getValueAt(row, column);
                    // Date cells are dropped with no separator, so the text does not depend on the
                    // day. A space goes before every later cell, except at a row's start or right
                    // after a '|'. CashbackAmount is printed with two decimals and any other value
                    // through string concatenation. For example, the cells (date, "OS/1",
                    // "Otwarcie sejfu") become "OS/1 Otwarcie sejfu".
                    text.append(value instanceof java.util.Date ? "" : (column > 0 && text.length() > 0
                            && text.charAt(text.length() - 1) != '|' ? " " : "")
                            + (value instanceof CashbackAmount ? ((CashbackAmount) value).format(2) : value));
                }
            }
            return text.toString();
        });
        click(report, "Zamknij");
        // Waiting until the report is gone keeps the next lookup by title from finding this
        // window.
        gone(report);
        return rows;
    }

    @Test
    void aTextTemplateIsPrintedWithItsDataAndTheSpansOfItsHeader() throws Exception {
        // The header's "Cena|brutto" is one text split at '|' into two lines, right-aligned in a
        // column 10 wide. The one row of ds_Items supplies if_Name and if_Price.
        Path file = dir.resolve("proba.xml");
        Files.writeString(file, "<template title='Proba szablonu' width='30'>"
                + "<field name='uf_Shop' value='Sklep 1'/><row band='ds_Items' if_Name='Chleb' if_Price='2.50'/>"
                + "<band name='ds_General' type='Basic' height='1'><text x='0' y='0' width='30'>uf_Shop</text></band>"
                + "<band name='ds_Items' type='TableHeader' height='1'><text x='0' y='0' width='10'>Nazwa</text>"
                + "<text x='10' y='0' width='10' align='Right'>Cena|brutto</text></band>"
                + "<band name='ds_Items' type='TableLine' height='1'><text x='0' y='0' width='10'>if_Name</text>"
                + "<text x='10' y='0' width='10' align='Right'>if_Price</text></band></template>");
        menu(frame, "Kontrola", "Drukuj szablony wydrukow", "Wydruki tekstowe");
        JDialog chooser = dialog("Wskaz plik XML z szablonem tekstowym", false);
        // By the time the chooser shows, the program has created the printFormats folder under the
        // configured data directory.
        assertTrue(Files.isDirectory(dir.resolve("data/printFormats")));
        onEdt(() -> {
            JFileChooser files = find(chooser, JFileChooser.class, c -> true);
            files.setSelectedFile(file.toFile());
            // approveSelection acts as pressing the chooser's OK with the file selected.
            files.approveSelection();
            return null;
        });
        String printout = printout();
        // (?s) lets .* cross lines and \R matches any line break. The pattern checks the title,
        // the field value, the header spread over two lines with "brutto" pushed right, and the
        // item line, in that order.
        assertTrue(printout.matches("(?s).*Proba szablonu\\RSklep 1\\RNazwa +Cena\\R +brutto\\RChleb +2.50\\R.*"),
                printout);
    }
}
