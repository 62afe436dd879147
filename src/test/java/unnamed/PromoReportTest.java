/*
 * Starts the program with the loyalty module on and a manager logged in, over a database holding
 * two receipts, a day apart, with promotion rules recorded on their items. The ordered tests share
 * one report window opened in start: they run it for different days, filter it, change its
 * columns, then print and export it and close it; the last two tests open the rule list from the
 * menu and print a prepaid report built by hand. Filters and dates set by one test stay in force
 * for the next, and each run's row count is read from the view's data model on the event thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The PC-Loyalty items of Raporty with the module on: the promotion usage report run for today,
 * yesterday and a range of days, limited to a document, its columns chosen, printed on the
 * printer stand-in and exported to a workbook; the rule list; the prepaid report's printout.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PromoReportTest {

    /**
     * Holds the printer file and the export folder for all six tests.
     */
    @TempDir
    static Path dir;

    private MainAppFrame frame;
    /**
     * Reached through the date selector's owner field; its models, pickers and panels are read
     * directly by the tests.
     */
    private ReportView view;
    private JDialog window;

    @BeforeAll
    void start() throws Exception {
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,EXIT_PROGRAM");
        ReportsTest.sql(url, "INSERT INTO Towar (TowId, Nazwa, Kod, CenaDet) VALUES (1, 'Chleb', '1001', 2.50)");
        // Rule 3 belongs to another system, so every count below leaves it out.
        ReportsTest.sql(url, "INSERT INTO LoyaltyRule (RuleId, System, Name, RuleType) VALUES"
                + " (1, 'PcLoyalty', 'Chleb -10%', 1), (2, 'PcLoyalty', 'Drugi taniej', 2), (3, 'MPlatform', 'Inna', 1)");
        ReportsTest.sql(url, "INSERT INTO LoyaltyRuleType (RuleType, Name) VALUES (1, 'Rabat'), (2, 'Gratis')");
        // PA/1 is dated now and PA/2 one day earlier.
        ReportsTest.sql(url, "INSERT INTO Receipt (PosId, ReceiptId, DocNr, OperationDate) VALUES"
                + " (1, 1, 'PA/1', CURRENT_TIMESTAMP), (1, 2, 'PA/2', DATEADD(DAY, -1, CURRENT_TIMESTAMP))");
        ReportsTest.sql(url, "INSERT INTO ReceiptItem (ReceiptItemId, PosId, ReceiptId, ProductId, Barcode, Quantity,"
                + " SellPrice, TotalBrutto) VALUES (1, 1, 1, 1, '1001', 2, 2.50, 4.50), (2, 1, 2, 1, '1001', 1, 2.50, 2.25)");
        // PA/1's item carries rules 1 and 2 (0.50 and 0.10), PA/2's item rules 1 and 3 (0.25 and
        // 1); without rule 3 that makes two rows today, one yesterday and three over both days.
        ReportsTest.sql(url, "INSERT INTO ReceiptLoyaltyRule (PosId, ReceiptId, ReceiptItemId, RuleId, Value) VALUES"
                + " (1, 1, 1, 1, 0.50), (1, 1, 1, 2, 0.10), (1, 2, 2, 1, 0.25), (1, 2, 2, 3, 1)");
        // Sends the workbook export to the export folder under the temp folder, which the fourth
        // test lists.
        ReportsTest.sql(url, "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('LocalResources', 'ExcelTmpPath', '"
                + dir.resolve("export") + "')");
        frame = Ui.start(dir, url, Map.of("Modules/PcLoyalty", "true", "Printers/OutputFile",
                dir.resolve("printer.txt").toString()));
        logInAtStart("kier", "1234");
        menu(frame, "Raporty", "Raport użyć promocji PC-Loyalty");
        window = dialog("Raport użyć promocji PC-Loyalty", false);
        // The selector is found by type alone and its owner field yields the view.
        view = onEdt(() -> find(window, DateModeSelector.class, s -> true).owner);
    }

    /**
     * Runs the report with the Wykonaj button and returns the data model's row count.
     */
    private int run() throws Exception {
        click(window, "<HTML>Wykonaj");
        return onEdt(() -> view.dataModel.getRowCount());
    }

    @Test
    @Order(1)
    void todayYesterdayAndADateRangeTakeTheirDays() throws Exception {
        // The default mode covers today: PA/1's two rules.
        assertEquals(2, run());
        // Column 4 of the totals row sums the rule values, 0.50 + 0.10 = 0.60.
        assertEquals("0.60", onEdt(() -> ((CashbackAmount) view.totalsModel.getValueAt(0, 4)).format(2)));

        onEdt(() -> {
            view.dateModeSelector.setSelectedItem(DateMode.YESTERDAY);
            return null;
        });
        // In YESTERDAY mode the from picker must show the start of yesterday and the to picker is
        // disabled.
        ChangeSet yesterday = ChangeSetFactory.now().startOfDay();
        yesterday.subtractDays(1);
        assertEquals(yesterday.toString(), onEdt(() -> view.fromDatePicker.getDate().toString()));
        assertFalse(onEdt(() -> view.toDatePicker.isEnabled()));
        assertEquals(1, run());
        // Column 6 holds the document number and column 5 the item's gross total, 2.25 for PA/2.
        assertEquals("PA/2 2.25", onEdt(() -> view.dataModel.getValueAt(0, 6) + " " + view.dataModel.getValueAt(0, 5)));

        // BY_DATE keeps the from date left by YESTERDAY and sets the end to now, so both receipts
        // fall in the range.
        onEdt(() -> {
            view.dateModeSelector.setSelectedItem(DateMode.BY_DATE);
            view.toDatePicker.setDate(ChangeSetFactory.now());
            return null;
        });
        assertTrue(onEdt(() -> view.fromDatePicker.isEnabled()));
        assertEquals(3, run());

        // Dziś moves the from date to the start of today, and the count falls back to 2.
        click(window, "Dziś");
        assertEquals(ChangeSetFactory.now().startOfDay().toString(), onEdt(() -> view.fromDatePicker.getDate().toString()));
        assertEquals(2, run());
    }

    @Test
    @Order(2)
    void aChosenDocumentRuleTypeOrProductLimitsTheReport() throws Exception {
        // The from date is moved one day back so that PA/2 is in range again, as the 3 rows after
        // clearing confirm.
        onEdt(() -> {
            ChangeSet from = ChangeSetFactory.now();
            from.subtractDays(1);
            view.fromDatePicker.setDate(from);
            return null;
        });
        // The listener is posted with invokeLater so the test thread stays free to drive the
        // dialog it opens; choose does the same.
        javax.swing.SwingUtilities.invokeLater(() -> new ApplyFilterListener(view).actionPerformed(null));
        JDialog documents = dialog("Dokumenty na raporcie", false);
        onEdt(() -> {
            // Only PA/2 is ticked, which leaves its one counted row.
            find(documents, JCheckBox.class, b -> b.getText().equals("PA/2")).setSelected(true);
            return null;
        });
        click(documents, "OK");
        gone(documents);
        assertEquals(1, run());
        onEdt(() -> {
            new ClearDocumentsListener(view).actionPerformed(null);
            return null;
        });
        assertEquals(3, run());

        // Gratis is rule type 2, held only by rule 2 on PA/1, hence one row.
        choose(new SelectRuleTypesListener(view), "Typy reguł na raporcie", "Gratis");
        assertEquals("Gratis", onEdt(() -> ((javax.swing.JTextField) Ui.field(view, "ruleTypeField")).getText()));
        assertEquals(1, run());
        onEdt(() -> {
            new ClearRuleTypesListener(view).actionPerformed(null);
            return null;
        });
        // Every item is Chleb, so the product filter keeps all three rows; this filter is not
        // cleared and stays in force for the later tests.
        choose(new SelectProductsListener(view), "Towary na raporcie", "Chleb");
        assertEquals(3, run());
        assertEquals("Chleb", onEdt(() -> ((javax.swing.JTextField) Ui.field(view, "productField")).getText()));
    }

    /** Ticks the item in the dialog the listener opens and confirms it. */
    private void choose(java.awt.event.ActionListener listener, String title, String item) throws Exception {
        javax.swing.SwingUtilities.invokeLater(() -> listener.actionPerformed(null));
        JDialog dialog = dialog(title, false);
        onEdt(() -> {
            find(dialog, JCheckBox.class, b -> b.getText().equals(item)).setSelected(true);
            return null;
        });
        click(dialog, "OK");
        // Waits for the dialog to close before the caller runs the report with the new choice.
        gone(dialog);
    }

    @Test
    @Order(3)
    void theColumnsChosenAreShownAndTheParametersHide() throws Exception {
        click(window, "<HTML>Konfiguruj <BR>kolumny");
        JDialog columns = dialog("Kolumny na raporcie", false);
        onEdt(() -> {
            // Data is switched on and Kod off, giving 8 columns with Data at index 6; the summary
            // table follows the same set of columns.
            find(columns, JCheckBox.class, b -> b.getText().equals("Data")).setSelected(true);
            find(columns, JCheckBox.class, b -> b.getText().equals("Kod")).setSelected(false);
            return null;
        });
        click(columns, "OK");
        gone(columns);
        JTable table = onEdt(() -> view.splitTablePanel.getTable());
        assertEquals(8, (int) onEdt(table::getColumnCount));
        assertEquals("Data", onEdt(() -> table.getColumnName(6)));
        assertEquals(8, (int) onEdt(() -> view.splitTablePanel.getSummaryTable().getColumnCount()));

        click(window, "<HTML>Ukryj<BR>parametry");
        // Hiding detaches the parameters panel from its parent and showing puts it back, which is
        // what the two waits check.
        await("hidden", () -> view.parametersPanel.getParent() == null ? true : null);
        click(window, "<HTML>Pokaż<BR>parametry");
        await("shown", () -> view.parametersPanel.getParent() != null ? true : null);
    }

    @Test
    @Order(4)
    void theReportIsPrintedAndExported() throws Exception {
        click(window, "<HTML>Wydrukuj");
        Path printer = dir.resolve("printer.txt");
        // The printout goes to the file named by Printers/OutputFile; the wait ends once that file
        // exists.
        String printout = await("the printout", () -> Files.exists(printer)
                ? new String(Files.readAllBytes(printer), StandardCharsets.UTF_8) : null);
        assertTrue(printout.contains("Raport użyć promocji PC-Loyalty"), printout);
        assertTrue(printout.contains("Chleb -10%"), printout);

        click(window, "<HTML>Eksport");
        // Choosing Excel writes the workbook to the ExcelTmpPath folder, and a second Eksport
        // raportu dialog confirms it.
        click(dialog("Eksport raportu", false), "Excel");
        answer(optionPane(dialog("Eksport raportu", true)), JOptionPane.OK_OPTION);
        // Exactly one file is expected because the folder holds nothing before this export.
        File[] files = dir.resolve("export").toFile().listFiles();
        assertEquals(1, files.length);
        // Row 0 holds the headers, rows 1 to 3 the three rows left by the second test's filters
        // and dates, and row 4 the Razem totals.
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(files[0]))) {
            assertEquals("Nazwa prod.", book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertEquals("Chleb", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
            assertEquals("Razem", book.getSheetAt(0).getRow(4).getCell(0).getStringCellValue());
        }
        click(window, "<HTML>Zamknij");
        gone(window);
    }

    @Test
    @Order(5)
    void theRulesOfTheSystemAreListed() throws Exception {
        menu(frame, "Raporty", "Wykaz reguł systemu PC-Loyalty");
        JDialog list = dialog("Wykaz reguł systemu PC-Loyalty", false);
        // Two rows: the rule of the other system is not listed.
        assertEquals(2, (int) onEdt(() -> find(list, JTable.class, t -> true).getRowCount()));
        click(list, "Zamknij");
        gone(list);
    }

    @Test
    @Order(6)
    void thePrepaidReportPrintsItsParametersAndRows() throws Exception {
        // The report is built by hand with one row and printed without going through a window.
        ReportOwner owner = new ReportOwner(1945, 40, new String[] {"Operator", "Kwota"});
        owner.setField("uf_reportName", "Doładowania");
        owner.addRow("Play", "25.00");
        PrepaidBillReport report = new PrepaidBillReport(owner, new int[] {300, 200}, new String[] {"2024-05-01"},
                new String[] {"Data:"});
        // The cashier check runs on the event thread and its result is handed to print.
        MainApplication.getTablePrinter().print(report, null, false,
                onEdt(() -> frame.authenticateCashier("Wydruk", 0, false, true, false, false)));
        String printout = new String(Files.readAllBytes(dir.resolve("printer.txt")), StandardCharsets.UTF_8);
        // (?s) lets .* cross line breaks; in the layout the parameter label and its value are
        // separated by one or more spaces.
        assertTrue(printout.matches("(?s).*Data: +2024-05-01.*"), printout);
        assertTrue(printout.contains("Play"), printout);
    }
}
