/*
 * Starts one frame logged in as a manager, opens the Dokumenty magazynowe dialog from the sale
 * screen and runs six ordered tests on stock documents, stock-taking, the safe, phone deliveries
 * and the sales reports. The tests share the database and the stock of product 1, which goes 5, 3,
 * 2, 4, 2 and 1, so the @Order values cannot change. Helpers answer input panes wherever they
 * show, read single values by SQL and read the printer output file, which every print appends to.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.DocumentSteps.type;
import static unnamed.Ui.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stock documents and the safe of a manager, through the keys of the sale screen and the
 * Kontrola items of the program as it starts: a delivery made with its lines, stored with its
 * lines for the back office, moving the stock, printed and opened again; the stock moved by each
 * kind (out, none, a loss with its obligatory comment); the stock-taking; the safe's documents
 * kept by its state and its content reported.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DocumentEditorTest {

    @TempDir
    static Path dir;

    private String url;
    private Path printer;
    private MainAppFrame frame;
    /**
     * The document list, opened in start and reopened in the safe test after the shift is opened.
     */
    private JDialog documents;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1", "MANAGER,INVENTORY,ACTION");
        DocumentSteps.seedSale(url);
        // DocNumbering makes the first external delivery PZ/1; the WASTE settings give the loss
        // its comment choices, which the loss test needs before saving.
        DbUtil.execute(TestDb.open(url), "INSERT INTO Towar (TowId, Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES"
                + " (2, '200', 'Chleb', 3.00, 1, 1);"
                + "INSERT INTO DocNumbering VALUES ('EXTERNAL_DELIVERY', 'PZ/{COUNTER}');"
                + "INSERT INTO DocumentSettings VALUES ('WASTE', 'Zepsute;Przeterminowane', 1)", DbUtil.newParams(), "",
                true);
        printer = dir.resolve("printer.txt");
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", printer.toString()));
        logInAtStart("kier", "1");
        await("the sale's keys", () -> button(frame.getContentPane(), "Lista WZ"));
        click(frame.getContentPane(), "Lista WZ");
        documents = dialog("Dokumenty magazynowe", false);
    }

    @Test
    @Order(1)
    void aDeliveryIsMadeStoredWithItsLinesMovesTheStockIsPrintedAndOpenedAgain() throws Exception {
        JDialog editor = newDocument("Dostawa zewnętrzna");
        addLine(editor, "100", "5");
        click(editor, "Zapisz");
        // Saving replaces the new-document title with the kind and the number.
        await("saved", () -> "Dostawa zewnętrzna PZ/1".equals(editor.getTitle()) ? true : null);
        // Mleko, code 100, at 4.00, so 5 x 4.00 = 20.00 on the printed delivery.
        assertTrue(printed().contains("Dostawa zewnętrzna PZ/1") && printed().contains("100 Mleko 5 x 4.00 = 20.00"),
                printed());
        click(editor, "Zamknij");
        gone(editor);
        assertEquals("1001", value("SELECT Type FROM Receipt WHERE DocNr = 'PZ/1'"));
        assertEquals("5", value("SELECT IloscPlus FROM PozDok WHERE TowId = 1"));
        // No stock row existed before, so 5 received leaves 5 in warehouse 1.
        assertEquals("5", stock(1));

        await("the document listed", () -> find(documents, JTable.class, t -> true).getRowCount() == 1 ? true : null);
        onEdt(() -> {
            find(documents, JTable.class, t -> true).setRowSelectionInterval(0, 0);
            return null;
        });
        click(documents, "Otwórz");
        JDialog again = dialog("Dostawa zewnętrzna PZ/1", false);
        assertEquals("5", onEdt(() -> find(again, JTable.class, t -> true).getValueAt(0, 2)));
        // The reopened document has no Zapisz button, so a stored document cannot be saved again.
        assertNull(onEdt(() -> button(again, "Zapisz")));
        click(again, "Drukuj");
        // Splitting on the header gives 3 parts only when it occurs twice, once from the save and
        // once from this print, since the file is appended.
        await("printed again", () -> printed().split("Dostawa zewnętrzna PZ/1", -1).length == 3 ? true : null);
        click(again, "Zamknij");
        gone(again);
    }

    @Test
    @Order(2)
    void eachKindMovesTheStockItsWayAndALossNeedsItsComment() throws Exception {
        JDialog release = newDocument("Wydanie zewnętrzne");
        addLine(release, "100", "2");
        save(release);
        assertEquals("2", value("SELECT IloscMinus FROM PozWz WHERE TowId = 1"));
        // 5 received minus 2 released leaves 3.
        assertEquals("3", stock(1));
        click(frame.getContentPane(), "Lista zbiorcza dokumentów");
        JDialog sales = dialog("Lista zbiorcza dokumentów", false);
        await("the release listed", () -> find(sales, JTable.class, t -> true).getRowCount() == 1 ? true : null);
        onEdt(() -> {
            find(sales, JTable.class, t -> true).setRowSelectionInterval(0, 0);
            return null;
        });
        click(sales, "Ponowny wydruk");
        JDialog reprint = dialog("Ponowny wydruk WZ", false);
        click(reprint, "Drukuj");
        await("the WZ printed again", () -> printed().contains("WZ nr 1 (kopia)") ? true : null);
        click(sales, "Zamknij");
        gone(sales);

        JDialog order = newDocument("Zamówienie zewnętrzne");
        addLine(order, "200", "7");
        save(order);
        // An order moves no stock, so product 2 still has no stock row and stock returns null.
        assertNull(stock(2));

        JDialog loss = newDocument("Strata");
        click(loss, "Dodaj pozycję");
        enter("999");
        // Code 999 does not exist, so the line is refused before any quantity is asked.
        JOptionPane unknown = optionPane(dialog("Dodaj pozycję", true));
        assertEquals("Nie ma towaru o kodzie 999", unknown.getMessage());
        answer(unknown, JOptionPane.OK_OPTION);
        addLine(loss, "100", "1");
        click(loss, "Zapisz");
        JOptionPane refused = optionPane(dialog("Zapis dokumentu", true));
        assertEquals("Komentarz do dokumentu jest obowiązkowy", refused.getMessage());
        answer(refused, JOptionPane.OK_OPTION);
        onEdt(() -> {
            // Picks one of the comment choices from the WASTE settings, after which the save is
            // accepted.
            find(loss, JComboBox.class, c -> true).setSelectedItem("Zepsute");
            return null;
        });
        save(loss);
        // The loss of 1 takes the stock from 3 to 2.
        assertEquals("2", stock(1));
        assertEquals("Zepsute", value("SELECT Description FROM ReceiptDescription WHERE DescType = 101"));
    }

    @Test
    @Order(3)
    void theStockTakingSetsTheStockToWhatIsCounted() throws Exception {
        menu(frame, "Kontrola", "Inwentaryzacja");
        await("the stock-taking tab", () -> frame.getTabCount() == 1 ? true : null);
        addLine(frame, "100", "4");
        click(frame.getContentPane(), "Zapisz");
        await("saved", () -> button(frame.getContentPane(), "Drukuj"));
        assertEquals("4", stock(1));
        // Stock-taking stores both sides: the 2 on the books as IloscMinus and the 4 counted as
        // IloscPlus, in a document of type 1016.
        assertEquals("2", value("SELECT IloscMinus FROM PozDok p JOIN Receipt r ON r.ReceiptId = p.DokId"
                + " WHERE r.Type = 1016"));
        assertEquals("4", value("SELECT IloscPlus FROM PozDok p JOIN Receipt r ON r.ReceiptId = p.DokId"
                + " WHERE r.Type = 1016"));
        click(frame.getContentPane(), "Zamknij");
        await("the tab closed", () -> frame.getTabCount() == 0 ? true : null);
    }

    @Test
    @Order(4)
    void theSafeTakesItsDocumentsWhileOpenAndReportsWhatItHolds() throws Exception {
        click(documents, "Zamknij");
        gone(documents);
        // A shift is opened with 0 before the safe documents, and the document list is reopened
        // after it.
        click(frame.getContentPane(), "Otwarcie zmiany");
        JDialog shift = dialog("Otwarcie zmiany", false);
        type(shift, "0");
        click(shift, "Zatwierdź");
        gone(shift);
        click(frame.getContentPane(), "Lista WZ");
        documents = dialog("Dokumenty magazynowe", false);

        // Withdrawal is refused while the safe is closed, opening twice is refused, and 100 opened
        // + 50 paid in - 30 paid out leaves 120.00 in the report.
        cash("Wypłata z sejfu", "10", "Sejf jest zamknięty");
        cash("Otwarcie sejfu", "100", null);
        cash("Otwarcie sejfu", "1", "Sejf jest już otwarty");
        cash("Wpłata do sejfu", "50", null);
        cash("Wypłata z sejfu", "30", null);
        click(documents, "Raport sejfu");
        JDialog report = dialog("Zawartość sejfu", false);
        assertEquals("120.00", onEdt(() -> find(report, JTable.class, t -> true).getValueAt(0, 1)));
        click(report, "Drukuj");
        await("the content printed", () -> printed().contains("ZAWARTOŚĆ SEJFU") && printed().contains("Razem: 120.00")
                ? true : null);
        click(report, "Zamknij");
        gone(report);

        cash("Zamknięcie sejfu", "120", null);
        click(documents, "Raport sejfu");
        // Once closed with 120 the safe report is refused with a message pane.
        answer(optionPane(dialog("Sejf jest zamkniety", true)), JOptionPane.OK_OPTION);
    }

    @Test
    @Order(5)
    void theDeliveriesOrderedByPhoneAreListed() throws Exception {
        DbUtil.execute(TestDb.open(url), "INSERT INTO Delivery (Customer, Phone, Address) VALUES ('Ewa Lis', '600100200',"
                + " 'Polna 1')", DbUtil.newParams(), "", true);
        click(frame.getContentPane(), "Dostawa na telefon");
        JDialog deliveries = dialog("Dostawy na telefon", false);
        // Column 2 of the list holds the phone number of the inserted delivery.
        assertEquals("600100200", onEdt(() -> find(deliveries, JTable.class, t -> true).getValueAt(0, 2)));
        assertTrue(onEdt(() -> button(deliveries, "Dodaj")).isEnabled());
        click(deliveries, "Zamknij");
        gone(deliveries);
    }

    @Test
    @Order(6)
    void aReceiptAndAWzMoveTheStockAndTheSalesReportsCountTheReceiptAlone() throws Exception {
        DocumentSteps.sellTwoMilks(frame, "10");
        // Stock-taking left 4; the two Milks sold leave 2 and the WZ of 1 leaves 1.
        assertEquals("2", stock(1));
        JDialog release = newDocument("Wydanie zewnętrzne");
        addLine(release, "100", "1");
        save(release);
        assertEquals("1", stock(1));
        ReportQueries reports = new ReportQueries(TestDb.open(url));
        assertEquals("Chleb 0, Mleko 1", rows(reports.getStockQuantities(false, false, false), "ProductName"));
        // One row with one receipt and 2 sold: the WZ moved the stock but is not counted as a
        // sale.
        assertEquals("1 2", rows(reports.getHourlySales(DayReports.start(), DayReports.end()), "ReceiptCount"));
        assertEquals("Mleko 2", rows(reports.getReceipts(DayReports.start(), DayReports.end(), true, null, null, false),
                "ProductName"));
    }

    // --- helpers

    /** The editor of a new document of the kind, from the new-document dialog. */
    private JDialog newDocument(String kind) throws Exception {
        DocumentSteps.newDocument(documents, kind);
        return dialog(kind + " - nowy", false);
    }

    private void addLine(java.awt.Container editor, String code, String quantity) throws Exception {
        // Counts the rows first so the wait below ends only when a new line has been added.
        int lines = onEdt(() -> find(editor, JTable.class, t -> true).getRowCount());
        // The stock-taking is a tab of the frame, whose buttons sit in its content pane.
        click(editor instanceof MainAppFrame ? frame.getContentPane() : editor, "Dodaj pozycję");
        enter(code);
        enter(quantity);
        await("the line", () -> find(editor, JTable.class, t -> true).getRowCount() > lines ? true : null);
    }

    private void save(JDialog editor) throws Exception {
        click(editor, "Zapisz");
        // Waits until the title loses its " - nowy" suffix, which happens once the save is done.
        await("saved", () -> editor.getTitle().endsWith(" - nowy") ? null : true);
        click(editor, "Zamknij");
        gone(editor);
    }

    /** A safe document of the amount from the new-document dialog: refused with the message, or saved. */
    private void cash(String kind, String amount, String refusal) throws Exception {
        DocumentSteps.newDocument(documents, kind);
        JDialog document = dialog(kind, false);
        type(document, amount);
        click(document, "Zapisz");
        // The Dokument pane is answered in both cases; on refusal the document stays open and is
        // cancelled so gone can succeed.
        JOptionPane answer = optionPane(dialog("Dokument", true));
        answer(answer, JOptionPane.OK_OPTION);
        if (refusal != null) {
            assertEquals(refusal, answer.getMessage());
            click(document, "Anuluj");
        }
        gone(document);
    }

    private static void enter(String input) throws Exception {
        // Searches every showing dialog for a pane that wants input, because the question may come
        // from any window.
        JOptionPane pane = await("a question", () -> {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                JOptionPane found = window instanceof JDialog && window.isShowing()
                        ? find((JDialog) window, JOptionPane.class, p -> p.getWantsInput()) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
        onEdt(() -> {
            pane.setInputValue(input);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        await("the question answered", () -> pane.isShowing() ? null : true);
    }

    private String printed() throws Exception {
        return Files.exists(printer) ? Files.readString(printer, StandardCharsets.UTF_8) : "";
    }

    private String value(String sql) throws Exception {
        DataRecord row = DbUtil.querySingle(TestDb.open(url), sql, DbUtil.newParams(), null, true);
        // The column read is the second word of the SQL, e.g. "SELECT StanMag FROM ..." reads
        // StanMag; no row gives null.
        Object value = row == null ? null : row.getValue(sql.split(" ")[1]);
        // Decimals are stripped of trailing zeros, so a stored 5.000 compares as "5".
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString()
                : value == null ? null : value.toString();
    }

    /** The rows of a report as "name quantity", separated by commas. */
    private static String rows(DeviceIterator rows, String name) throws Exception {
        StringBuilder text = new StringBuilder();
        while (rows.hasNext()) {
            DataRecord row = rows.next();
            // Each row becomes the named column, a space and QuantitySold without trailing zeros,
            // rows joined by ", ".
            text.append(text.length() > 0 ? ", " : "").append(row.getValue(name)).append(' ')
                    .append(row.getDecimal("QuantitySold").stripTrailingZeros().toPlainString());
        }
        // Closing the iterator releases the session it was opened with.
        rows.close();
        return text.toString();
    }

    /** The quantity of the product in the warehouse of the station (1), or null for no stock row. */
    private String stock(int product) throws Exception {
        // Only warehouse 1 is read, the one the documents and sales move.
        return value("SELECT StanMag FROM Istw WHERE MagId = 1 AND TowId = " + product);
    }
}
