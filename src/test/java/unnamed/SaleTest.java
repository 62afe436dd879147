/*
 * Runs the cashier's whole day on the started program through its buttons and dialogs, in a fixed
 * order of tests that share one frame, one database and one printer file. The setup seeds a
 * product with a minimum price, a cash form and a transfer form, and the PA/{COUNTER} numbering.
 * The later tests build on what earlier ones left behind: the receipts sold, the shift and the
 * daily reports. The periodic report in the sixth test sums them all. Results are checked on the
 * screen, in the tables queried through count, and in the printer file's text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.TcpScanner;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The sale screen of a cashier, through the keys of the program as it starts: a receipt sold with
 * a discount, a void and an unknown code, paid with change, stored and printed; a receipt parked
 * and taken over; the shift with its cash operations and reports; the scanner; the other forms.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaleTest {

    @TempDir
    static Path dir;

    private String url;
    private Path printer;
    private MainAppFrame frame;

    /**
     * The operator gets the cashier's rights plus those used later: both fiscal reports, opening
     * the drawer, and changing the last receipt's payment. The single numbering row makes the
     * first receipt PA/1.
     */
    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kasa", "Jan", "Kowal", "1", "CASHIER,DAILY_FISCAL_REPORT,PERIODIC_FISCAL_REPORT,OPEN_DRAWER,CHANGE_PAYMENT_LAST_RECEIPT");
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny) VALUES ('100', 'Mleko', 4.00, 3.50, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Przelew', 3, 0, 1);"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO DocNumbering VALUES ('RECEIPT', 'PA/{COUNTER}')", DbUtil.newParams(), "", true);
        printer = dir.resolve("printer.txt");
        // The scanner is the TcpScanner class on port 0, and scan reads back the port it listens
        // on through getPort.
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", printer.toString(), "Scanner/Device",
                "stubs.TcpScanner", "Scanner/Port", "0"));
        logInAtStart("kasa", "1");
        await("the sale's keys", () -> button(frame.getContentPane(), "Nowy paragon"));
    }

    @Test
    @Order(1)
    void aReceiptIsSoldDiscountedPaidWithChangeStoredAndPrinted() throws Exception {
        ReceiptPanel panel = newReceipt();
        // Posted without waiting, because the unknown code opens a modal dialog that the test
        // thread must answer.
        SwingUtilities.invokeLater(() -> panel.sell("999"));
        JOptionPane unknown = optionPane(dialog("Sprzedaż", true));
        assertEquals("Nie ma towaru o kodzie 999", unknown.getMessage());
        answer(unknown, JOptionPane.OK_OPTION);

        // Quantity 2 and then quantity 1 of the same code give two lines, rows 0 and 1.
        sell(panel, "2", "100");
        sell(panel, "1", "100");
        // 20% off 4.00 would go below the minimum 3.50: held at it, with a warning
        select(panel, 0);
        click(frame.getContentPane(), "Rabat/narzut");
        JOptionPane form = optionPane(dialog("Rabat/narzut - Mleko", true));
        onEdt(() -> {
            find(form, JTextField.class, f -> true).setText("20");
            return null;
        });
        answer(form, JOptionPane.OK_OPTION);
        JOptionPane warning = optionPane(dialog("Rabat", true));
        assertEquals("Osiągnięto cenę minimalną towaru Mleko.", warning.getMessage());
        answer(warning, JOptionPane.OK_OPTION);
        select(panel, 1);
        // Voiding row 1 leaves the two held units: 2 × 3.50 = 7.00.
        click(frame.getContentPane(), "Storno");
        answer(optionPane(dialog("Storno", true)), JOptionPane.YES_OPTION);
        await("the total", () -> panel.getReceipt().getTotal().format(2).equals("7.00") ? true : null);

        // Paying 10 in cash against 7.00 gives the change of 3.00 reported when the receipt
        // closes.
        pay("7.00", "10");
        JOptionPane closed = optionPane(dialog("Paragon", true));
        assertEquals("Paragon PA/1 zamknięty. Reszta: 3.00", closed.getMessage());
        answer(closed, JOptionPane.OK_OPTION);
        await("the tab closed", () -> frame.getTabCount() == 0 ? true : null);
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt WHERE DocNr = 'PA/1' AND TotalBrutto = 7"));
        // the line keeps its price before the discount and its rate, held at the minimum: 12.5% (0.50 of 4.00)
        assertEquals(1, count("SELECT COUNT(*) AS N FROM ReceiptItem WHERE SellPrice = 4 AND DiscountType = 1"
                + " AND Discount = 12.5 AND DiscountAmount = 0.5"));
        // The printout shows the price before the discount with the line total after it and the
        // VAT letter A.
        assertTrue(Files.readString(printer).contains("Mleko  2 x 4.00 = 7.00 A"));
    }

    @Test
    @Order(2)
    void aParkedReceiptIsTakenOverAndTheScannerSellsToIt() throws Exception {
        ReceiptPanel panel = newReceipt();
        // Waits on the line count, because the code comes in over the scanner's socket rather than
        // through a call on the panel.
        scan("100");
        await("the scanned line", () -> panel.getReceipt().getItems().size() == 1 ? true : null);
        ReceiptPanel taken = parkAndTakeBack();
        assertEquals("4.00", taken.getReceipt().getTotal().format(2));
        // Paid exactly; the wait that follows requires no receipt to be left pending in the
        // database once the taken-over one is closed.
        pay("4.00", "4");
        answer(optionPane(dialog("Paragon", true)), JOptionPane.OK_OPTION);
        await("the parked one gone", () -> count("SELECT COUNT(*) AS N FROM Receipt WHERE IsPending = 1") == 0
                ? true : null);
    }

    @Test
    @Order(3)
    void theShiftOpensTakesCashAndClosesWithTheCashiersReport() throws Exception {
        click(frame.getContentPane(), "Otwarcie zmiany");
        JDialog open = dialog("Otwarcie zmiany", false);
        // Opening float of 100. Together with the pay-in of 50 and the 4.00 sold, the drawer holds
        // 154, the amount counted at the close.
        type(open, "100");
        click(open, "Zatwierdź");
        gone(open);
        click(frame.getContentPane(), "Wpłata");
        JDialog payIn = dialog("Wplata", false);
        type(payIn, "50");
        click(payIn, "Zapisz");
        answer(optionPane(dialog("Dokument", true)), JOptionPane.OK_OPTION);
        ReceiptPanel panel = newReceipt();
        sell(panel, "1", "100");
        // Paying 5 against 4.00 gives 1.00 back, so only 4.00 of the cash stays in the drawer.
        pay("4.00", "5");
        answer(optionPane(dialog("Paragon", true)), JOptionPane.OK_OPTION);
        // a cancelled receipt of the shift paid in cash counts in neither the takings nor the drawer
        DbUtil.execute(TestDb.open(url), "INSERT INTO Receipt (PosId, isActive, Type, DocNr, ShiftId, OperationDate)"
                + " SELECT 1, 0, 1, 'PA/A', ShiftId, CURRENT_TIMESTAMP FROM CashierShift WHERE CloseTime IS NULL;"
                + "INSERT INTO ReceiptPayment (PosId, ReceiptId, CurrencyId, PaymentFormId, Value) SELECT 1, ReceiptId,"
                + " 1, 1, 20 FROM Receipt WHERE DocNr = 'PA/A'", DbUtil.newParams(), "", true);

        click(frame.getContentPane(), "Raport dobowy");
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        await("the daily report", () -> count("SELECT COUNT(*) AS N FROM DailyReport") == 1 ? true : null);
        click(frame.getContentPane(), "Raport kasjera");
        JDialog close = dialog("Zamknięcie zmiany - rozliczenie kasjera", false);
        type(close, "154");
        click(close, "Zatwierdź");
        // Closing the shift with the cashier's report returns to the login dialog. The checks
        // below read the printed pay-in, the daily report and the settlement, with a difference of
        // 0.00.
        dialog(LOGIN, false);
        String printed = Files.readString(printer);
        assertTrue(printed.contains("WPŁATA"), printed);
        assertTrue(printed.contains("RAPORT DOBOWY nr 1"), printed);
        assertTrue(printed.contains("Gotówka w szufladzie: 154.00\nGotówka policzona: 154.00\nRóżnica: 0.00"), printed);
        // Logs in again so the tests after this one have a cashier at the sale screen.
        logIn(findDialog(LOGIN, false), "kasa", "1");
        JDialog user = dialog("Operator", false);
        click(user, "OK");
        gone(user);
    }

    @Test
    @Order(4)
    void theLastReceiptIsPaidAgainAndTheNoteAndTableFormsOpen() throws Exception {
        // the receipts before the daily report keep their payments; a new one may be paid again
        click(frame.getContentPane(), "Zmiana płatności ostatniego paragonu");
        assertTrue(String.valueOf(optionPane(dialog("Info", true)).getMessage()).contains("przed wykonaniem raportu"));
        answer(optionPane(dialog("Info", true)), JOptionPane.OK_OPTION);
        ReceiptPanel panel = newReceipt();
        sell(panel, "1", "100");
        pay("4.00", "4");
        answer(optionPane(dialog("Paragon", true)), JOptionPane.OK_OPTION);

        click(frame.getContentPane(), "Zmiana płatności ostatniego paragonu");
        JDialog pay = dialog("Płatność - do zapłaty 4.00", false);
        // Form index 1 is the transfer and index 0 the cash, in the order they were inserted.
        // Paying 1 and then 5 against 4.00 leaves 2.00 of change.
        choose(pay, DocumentSource.Form.class, 1);
        type(pay, "1");
        click(pay, "Dodaj płatność");
        choose(pay, DocumentSource.Form.class, 0);
        type(pay, "5");
        click(pay, "Dodaj płatność");
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
        answer(optionPane(dialog("Info", true)), JOptionPane.OK_OPTION);
        // the change (2.00) is booked on the cash, as at the sale
        assertEquals(2, count("SELECT COUNT(*) AS N FROM ReceiptPayment p JOIN PaymentForm f ON f.PaymentFormId"
                + " = p.PaymentFormId WHERE f.Name = 'Przelew' AND p.Value = 1 AND p.Change = 0 OR f.Name = 'Gotówka'"
                + " AND p.Value = 5 AND p.Change = 2"));

        click(frame.getContentPane(), "Stolik");
        JOptionPane table = optionPane(dialog("Stolik", true));
        // Enters table 5 into the input pane; the receipt tab's title must then name the table.
        enter(table, "5");
        await("the table's receipt", () -> frame.getTabCount() == 1 ? true : null);
        assertEquals("Paragon - stolik 5", onEdt(() -> ((javax.swing.JTabbedPane) frame.getDocumentTabs().getComponent())
                .getTitleAt(0)));
        ((ReceiptPanel) onEdt(() -> frame.getDocumentTabs().getView(0))).close(true);

        click(frame.getContentPane(), "Wiele paragonów");
        // in the online mode of the shipped settings several receipts are refused
        answer(optionPane(dialog("", true)), JOptionPane.OK_OPTION);
    }

    @Test
    @Order(5)
    void theDaysReceiptsStayOnThePrinterOverARestartForTheDailyReport() throws Exception {
        // getDeclaredField with setAccessible reaches the static field whatever its access, and
        // null is written as the value of a static field.
        java.lang.reflect.Field started = MainApplication.class.getDeclaredField("fiscalPrinter");
        started.setAccessible(true);
        started.set(null, null); // the printer made again, as at the program's next start
        click(frame.getContentPane(), "Raport dobowy");
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        String printed = await("the daily report", () -> Files.readString(printer).contains("RAPORT DOBOWY nr 2")
                ? Files.readString(printer) : null);
        // Only the receipt sold in the fourth test follows the first daily report, so report nr 2
        // holds one receipt of 4.00.
        assertTrue(printed.contains("RAPORT DOBOWY nr 2\nSprzedaż A: 4.00\nRazem: 4.00\nParagonów: 1"), printed);
    }

    @Test
    @Order(6)
    void thePeriodicReportSumsTheDailyReportsOfItsDays() throws Exception {
        String none = periodicReport("2000-01-01");
        // A day with no reports gives zeros throughout.
        assertTrue(none.contains("\nRazem: 0\nParagonów: 0\nRaportów dobowych: 0"), none);
        String report = periodicReport(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        // The first daily report holds 7.00 + 4.00 + 4.00 from the first three tests and the
        // second holds 4.00, so 19.00 over four receipts; the cancelled receipt is counted in
        // neither.
        assertTrue(report.contains("Sprzedaż A: 19.00\nRazem: 19.00\nParagonów: 4\nRaportów dobowych: 2"), report);
    }

    @Test
    @Order(7)
    void aParkedReceiptTakenBackSellsAtTheStationsPriceGroup() throws Exception {
        DbUtil.execute(TestDb.open(url), "UPDATE Towar SET CenaHurt = 3.60 WHERE Kod = '100'", DbUtil.newParams(), "",
                true);
        // The station's price group is switched in the application's parameters and set back in
        // finally, so the later tests sell at the retail price again.
        MainApplication.getParams().setString("Receipt", "PriceGroup", "WHOLESALE");
        try {
            sell(newReceipt(), "1", "100");
            ReceiptPanel taken = parkAndTakeBack();
            sell(taken, "1", "100");
            // Both units are priced at the wholesale 3.60 after the receipt is taken back: 2 ×
            // 3.60 = 7.20.
            assertEquals("7.20", taken.getReceipt().getTotal().format(2));
            taken.close(true);
        } finally {
            MainApplication.getParams().setString("Receipt", "PriceGroup", "RETAIL");
        }
    }

    @Test
    @Order(8)
    void aSalePaidInTwoCurrenciesBooksItsChangeOnTheCash() throws Exception {
        DbUtil.execute(TestDb.open(url), "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive)"
                + " VALUES ('EUR', 'Euro', 4.30, 0, 1)", DbUtil.newParams(), "", true);
        // Ten units at 4.00 make the 40.00 in the payment dialog's title.
        sell(newReceipt(), "10", "100");
        click(frame.getContentPane(), "Płatność");
        JDialog pay = dialog("Płatność - do zapłaty 40.00", false);
        // Przelew 5 EUR (21.50), then Gotówka 25 PLN: 6.50 given back
        choose(pay, DocumentSource.Form.class, 1);
        choose(pay, DocumentSource.Currency.class, 1);
        type(pay, "5");
        click(pay, "Dodaj płatność");
        choose(pay, DocumentSource.Form.class, 0);
        choose(pay, DocumentSource.Currency.class, 0);
        type(pay, "25");
        click(pay, "Dodaj płatność");
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
        JOptionPane closed = optionPane(dialog("Paragon", true));
        assertTrue(String.valueOf(closed.getMessage()).endsWith("Reszta: 6.50"), String.valueOf(closed.getMessage()));
        answer(closed, JOptionPane.OK_OPTION);
        // The change is booked on the cash row of 25, not on the transfer paid in euro.
        assertEquals(1, count("SELECT COUNT(*) AS N FROM ReceiptPayment p JOIN PaymentForm f ON f.PaymentFormId"
                + " = p.PaymentFormId WHERE f.Name = 'Gotówka' AND p.Value = 25 AND p.Change = 6.5"));
    }

    @Test
    @Order(9)
    void aReturnedLineHeldAtTheMinimumPriceKeepsItsNegativeTotals() throws Exception {
        // Mleko is not returnable; [Receipt] ReturnAllowed lets it be returned
        MainApplication.getParams().setString("Receipt", "ReturnAllowed", "true");
        ReceiptItem item = new ReceiptItem(0, PriceMode.DISCOUNT_IN_PRICE);
        item.setProduct(new ProductRepository(TestDb.open(url)).findByCode("100")[0]);
        item.setReturnMode(true);
        item.setQuantity(Amount.valueOf(2));
        // The price of 3.00 is under the minimum 3.50, so a WarningException is thrown and the
        // line stays held at the minimum.
        assertThrows(WarningException.class, () -> item.setGrossPrice(Amount.parse("3.00")));
        // Two returned units at 3.50 give -7.00. The VAT of 23% contained in it is 7.00 × 23 / 123
        // = 1.309, rounded to -1.31.
        assertEquals(Amount.parse("-7.00"), item.getTotalMin());
        assertEquals(Amount.parse("-1.31"), item.getTotalVatMin());
    }

    /**
     * Picks the combo box whose first item is of the given class, so the payment dialog's form and
     * currency boxes are told apart by their contents.
     */
    private static void choose(JDialog dialog, Class<?> item, int index) throws Exception {
        onEdt(() -> {
            find(dialog, JComboBox.class, c -> item.isInstance(c.getItemAt(0))).setSelectedIndex(index);
            return null;
        });
    }

    /** Parks the receipt on the screen and takes it back from the list of the parked ones. */
    private ReceiptPanel parkAndTakeBack() throws Exception {
        // Parking closes the receipt's tab and leaves exactly one pending receipt in the database.
        click(frame.getContentPane(), "Odłóż");
        await("the tab closed", () -> frame.getTabCount() == 0 ? true : null);
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt WHERE IsPending = 1"));
        click(frame.getContentPane(), "Przywołaj rachunek");
        // The list of parked receipts opens in a tab of its own, so the wait is for a table with
        // the one row.
        JTable list = await("the parked receipts", () -> frame.getTabCount() == 1
                ? find(frame.getContentPane(), JTable.class, t -> t.getRowCount() == 1) : null);
        onEdt(() -> {
            list.setRowSelectionInterval(0, 0);
            return null;
        });
        click(frame.getContentPane(), "Przywołaj");
        // The tab count is 1 both for the list and for the receipt, so the wait also requires the
        // view to be a ReceiptPanel.
        return await("the receipt taken over", () -> frame.getTabCount() == 1
                && frame.getDocumentTabs().getView(0) instanceof ReceiptPanel ? (ReceiptPanel) frame.getDocumentTabs()
                .getView(0) : null);
    }

    /** The periodic fiscal report of the day, as printed. */
    private String periodicReport(String day) throws Exception {
        // The file's length before the report marks where the report begins, so only the text
        // appended after it is returned.
        int printed = Files.readString(printer).length();
        click(frame.getContentPane(), "Raport okresowy");
        JDialog params = dialog("Konfiguracja parametrow dla raportu sprzedazy", false);
        onEdt(() -> {
            java.util.List<DateField> dates = new java.util.ArrayList<>();
            collect(params.getContentPane(), DateField.class, dates);
            // Every date field of the dialog gets the same day, so the report covers just that
            // day.
            dates.forEach(date -> date.setText(day));
            return null;
        });
        click(params, "OK");
        return await("the periodic report", () -> Files.readString(printer).length() > printed
                ? Files.readString(printer).substring(printed) : null);
    }

    private ReceiptPanel newReceipt() throws Exception {
        click(frame.getContentPane(), "Nowy paragon");
        return await("a receipt tab", () -> frame.getTabCount() == 1 ? (ReceiptPanel) frame.getDocumentTabs().getView(0)
                : null);
    }

    private void sell(ReceiptPanel panel, String quantity, String code) throws Exception {
        int lines = panel.getReceipt().getItems().size();
        onEdt(() -> {
            // The quantity field is the text field showing "1" or having 5 columns.
            find(frame.getContentPane(), JTextField.class, f -> "1".equals(f.getText()) || f.getColumns() == 5)
                    .setText(quantity);
            return null;
        });
        // Posted without waiting so a dialog opened by the sale cannot hold up the test thread;
        // the wait ends when a line is added.
        SwingUtilities.invokeLater(() -> panel.sell(code));
        await("the line", () -> panel.getReceipt().getItems().size() > lines ? true : null);
    }

    private void select(ReceiptPanel panel, int row) throws Exception {
        onEdt(() -> {
            // The receipt's table is taken to be the first JTable on the screen.
            find(frame.getContentPane(), JTable.class, t -> true).setRowSelectionInterval(row, row);
            return null;
        });
    }

    private void pay(String total, String cash) throws Exception {
        click(frame.getContentPane(), "Płatność");
        JDialog pay = dialog("Płatność - do zapłaty " + total, false);
        // The amount goes in the dialog's first editable text field.
        type(pay, cash);
        click(pay, "Dodaj płatność");
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
    }

    private static void type(JDialog dialog, String text) throws Exception {
        onEdt(() -> {
            find(dialog, JTextField.class, f -> f.isEditable()).setText(text);
            return null;
        });
    }

    private static void enter(JOptionPane pane, String input) throws Exception {
        onEdt(() -> {
            // Setting the value to OK_OPTION after the input value answers the input pane as if OK
            // had been pressed.
            pane.setInputValue(input);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    private void scan(String code) throws Exception {
        // Writes the code and a newline to the scanner's socket on the loopback address. The
        // socket is closed after the write.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), ((TcpScanner) MainApplication.getScanner())
                .getPort())) {
            OutputStream out = socket.getOutputStream();
            out.write((code + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private int count(String sql) throws Exception {
        // The query must name its single column N.
        return DbUtil.querySingle(TestDb.open(url), sql, DbUtil.newParams(), null, true).getInt("N");
    }
}
