/*
 * Drives the manager's report screens of a running program over one database seeded in start():
 * three products, stock for two of them, four receipt lines today from two cashiers, one older
 * receipt and one drawer event. The per-class lifecycle lets the non-static setup build a single
 * frame that stays logged in as kier for every test. So each test opens its report from the
 * Raporty menu, then closes it and waits for it to go before the next test uses the menu. The
 * expected figures are worked out from the seeded rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Path;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Raporty items of a manager through the menu bar of the program as it starts, over sales
 * and stock of the test's own: the figures each report computes for its period and options.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ReportsTest {

    /**
     * Static, so the single per-class start() and every test share one directory and its printer
     * file.
     */
    @TempDir
    static Path dir;

    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        String url = TestDb.newUrl();
        // kier holds the manager role and the rights for both report kinds; kasa is there only as
        // the second cashier, whose sale the sales report must leave out.
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,STOCK_REPORT,SALES_REPORT,EXIT_PROGRAM");
        addOperator(url, "kasa", "Jan", "Kowal", "1234", "CASHIER");
        sql(url, "INSERT INTO Towar (TowId, Nazwa, Kod, CenaDet, TypTowaru, Aktywny) VALUES"
                + " (1, 'Chleb', '1001', 2.50, 0, 1), (2, 'Maslo', '1002', 7, 0, 1), (3, 'Butelka', '1003', 0.50, 1, 1)");
        // Only Chleb (10 × 2.50 = 25.00) and Butelka (4 × 0.50 = 2.00) get stock, which gives the
        // stock report's 14.00 units and 27.00 in total.
        sql(url, "INSERT INTO Istw (TowId, MagId, StanMag) VALUES (1, 1, 10), (3, 1, 4)");
        // receipts of today by kier (1) and kasa (2): bread, a refund of bread, a bottle
        sql(url, "INSERT INTO Receipt (PosId, ReceiptId, OperatorId, OperationDate, Type) VALUES"
                + " (1, 1, 1, CURRENT_TIMESTAMP, 1), (1, 2, 2, CURRENT_TIMESTAMP, 1)");
        // Today's lines sum to 5 − 2.50 + 0.50 + 7 = 10.00, the hourly report's amount; the first
        // three lines belong to kier's receipt 1.
        sql(url, "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity, TotalBrutto, IsReturn) VALUES"
                + " (1, 1, 1, 2, 5, 0), (1, 1, 1, -1, -2.50, 1), (1, 1, 3, 1, 0.50, 0), (1, 2, 2, 1, 7, 0)");
        // An older receipt in the last minute of its day, outside today's default period, used by
        // the hourly report's end-minute check.
        sql(url, "INSERT INTO Receipt (PosId, ReceiptId, OperatorId, OperationDate, Type) VALUES (1, 3, 1, '2000-01-01 23:59:30', 1);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Quantity, TotalBrutto, IsReturn) VALUES (1, 3, 2, 1, 7, 0)");
        sql(url, "INSERT INTO LogOperation (OperationDate, PosId, OperatorId, LogTypeId, Description)"
                + " VALUES (CURRENT_TIMESTAMP, 1, 1, 5, 'Otwarcie szuflady')");
        // Printing goes to a file under the temp directory, which the stock test reads back.
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", dir.resolve("printer.txt").toString()));
        logInAtStart("kier", "1234");
    }

    static void sql(String url, String sql) throws Exception {
        DbUtil.execute(TestDb.open(url), sql, DbUtil.newParams(), "", true);
    }

    @Test
    void theStockReportShowsQuantitiesAndValuesWithoutZeroPositions() throws Exception {
        menu(frame, "Raporty", "Stany ilosciowo wartosciowe");
        // The parameter dialog is accepted with its defaults.
        click(dialog("Konfiguracja parametrow dla raportu stanow magazynowych", false), "OK");
        JDialog report = dialog("Stany towaru na magazynie", false);
        // The first ReportTable found in the dialog is taken as the report.
        JTable table = onEdt(() -> find(report, ReportTable.class, t -> true));
        assertEquals(2, (int) onEdt(table::getRowCount)); // Maslo has no stock
        // Butelka comes before it at row 0; column 4 holds the value, 10 × 2.50.
        assertEquals("Chleb", onEdt(() -> table.getValueAt(1, 0)));
        assertEquals("25.00", onEdt(() -> ((CashbackAmount) table.getValueAt(1, 4)).format(2)));
        click(report, "Wydrukuj");
        // The printout file is polled until it exists, then read as UTF-8.
        String printout = await("the printout", () -> java.nio.file.Files.exists(dir.resolve("printer.txt"))
                ? new String(java.nio.file.Files.readAllBytes(dir.resolve("printer.txt")), "UTF-8") : null);
        // The total row adds 10 + 4 units and 25.00 + 2.00 in value.
        assertTrue(printout.matches("(?s).*Chleb +1001 +10.00 +25.00.*Razem +14.00 +27.00.*"), printout);
        click(report, "Zamknij");
        gone(report);
    }

    @Test
    void theSalesReportSumsTheChosenCashiersItemsByItsOptions() throws Exception {
        menu(frame, "Raporty", "Sprzedaz towarow");
        JDialog params = dialog("Konfiguracja parametrow dla raportu sprzedazy", false);
        onEdt(() -> {
            // kasa sorts before kier, so index 1 picks Anna Nowak, whose name the report title
            // then carries.
            find(params, JList.class, l -> true).setSelectedIndex(1); // kier, by login
            return null;
        });
        click(params, "OK");
        JDialog report = dialog("Wykaz sprzedanych towarow za okres (Anna Nowak)", false);
        JTable table = onEdt(() -> find(report, ReportTable.class, t -> true));
        assertEquals(2, (int) onEdt(table::getRowCount)); // refunds left out, kasa's butter too
        // With the refund dropped, kier's rows are Butelka 1 × 0.50 and Chleb 2 × 5.00, with Chleb
        // second.
        assertEquals("Chleb 2.00 5.00", onEdt(() -> row(table, 1)));

        // The combo at position 1 set to its second entry drops Butelka, leaving only Chleb.
        combo(report, 1).setSelectedIndex(1); // skip packages
        assertEquals(1, (int) onEdt(table::getRowCount));
        combo(report, 3).setSelectedIndex(1); // include refunds
        // With the refund line counted, Chleb comes to 2 − 1 = 1 unit and 5.00 − 2.50 = 2.50.
        assertEquals("Chleb 1.00 2.50", onEdt(() -> row(table, 0)));
        click(report, "Zamknij");
        gone(report);
    }

    /**
     * Formats a row as name, quantity and value, taken from columns 0, 3 and 4 with two decimals.
     */
    private static String row(JTable table, int row) {
        return table.getValueAt(row, 0) + " " + ((CashbackAmount) table.getValueAt(row, 3)).format(2) + " "
                + ((CashbackAmount) table.getValueAt(row, 4)).format(2);
    }

    /**
     * Returns the report's combo box at the given position in the order collect walks the content
     * pane, so the indexes depend on the dialog's layout.
     */
    private static JComboBox<?> combo(JDialog report, int index) throws Exception {
        java.util.List<JComboBox> combos = new java.util.ArrayList<>();
        onEdt(() -> {
            collect(report.getContentPane(), JComboBox.class, combos);
            return null;
        });
        return combos.get(index);
    }

    @Test
    void theHourlyReportSumsTheHoursTakesInTheWholeEndMinuteAndAnEmptyPeriodShowsNoData() throws Exception {
        menu(frame, "Raporty", "Raport godzinowy");
        click(dialog("Raport godzinowy", false), "OK");
        JDialog report = dialog("Raport godzinowy", false);
        // The hour table is polled for rather than read at once.
        JTable table = await("the hours", () -> find(report, ReportTable.class, t -> true));
        // Both of today's receipts fall in one hour: 2 in column 1 and 10.00 in column 3, with the
        // refund included.
        assertEquals("2 10.00", onEdt(() -> table.getValueAt(0, 1) + " "
                + ((CashbackAmount) table.getValueAt(0, 3)).format(2)));
        click(report, "Zamknij");
        gone(report);

        // an end at 23:59 takes in the receipt of 23:59:30
        JDialog minute = hourlyReport("2000-01-01 00:00", "2000-01-01 23:59");
        // Hour 23 shows the single receipt of 23:59:30, which an end cut off at 23:59:00 would
        // miss.
        JTable hours = await("the last minute", () -> find(minute, ReportTable.class, t -> true));
        assertEquals("23 1", onEdt(() -> hours.getValueAt(0, 0) + " " + hours.getValueAt(0, 1)));
        click(minute, "Zamknij");
        gone(minute);

        // A day with no receipts makes the view show ColumnReportView.NO_DATA as a label.
        JDialog empty = hourlyReport("1999-12-31 00:00", "1999-12-31 23:59");
        await("no data", () -> labels(empty.getContentPane()).contains(ColumnReportView.NO_DATA) ? true : null);
        click(empty, "Zamknij");
        gone(empty);
    }

    /**
     * Opens the hourly report for a period typed as yyyy-MM-dd HH:mm into the first two text
     * fields, from and then to. It returns the report, which carries the same title as its
     * parameter dialog.
     */
    private JDialog hourlyReport(String from, String to) throws Exception {
        menu(frame, "Raporty", "Raport godzinowy");
        JDialog params = dialog("Raport godzinowy", false);
        onEdt(() -> {
            java.util.List<JTextField> fields = new java.util.ArrayList<>();
            collect(params.getContentPane(), JTextField.class, fields);
            fields.get(0).setText(from);
            fields.get(1).setText(to);
            return null;
        });
        click(params, "OK");
        return dialog("Raport godzinowy", false);
    }

    @Test
    void theMonitoringEventsAreListed() throws Exception {
        menu(frame, "Raporty", "Wykaz zdarzen monitoringu");
        JDialog list = dialog("Wykaz zdarzen monitoringu", false);
        JTable table = onEdt(() -> find(list, JTable.class, t -> true));
        // The one seeded log row appears, with its description in column 5.
        assertTrue(onEdt(() -> table.getRowCount() == 1 && "Otwarcie szuflady".equals(table.getValueAt(0, 5))));
        click(list, "Zamknij");
        gone(list);
    }
}
