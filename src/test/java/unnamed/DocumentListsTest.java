/*
 * Starts the whole application once against a seeded database and walks a manager through the
 * receipt history and the document lists. It clicks the sale screen's keys and Kontrola menu items
 * and checks the dialogs' tables, totals labels and the text written to a printer output file.
 * With one class instance, the seeding, frame, url and printer file are built once in start and
 * shared by every test. The tests depend on each other's state and run in the order of their Order
 * values, not the order they are written in. Every check of the Swing components runs through Ui's
 * onEdt and await, and new windows are opened with invokeLater.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The receipt history and the document lists of a manager, through the keys of the sale screen
 * and the Kontrola items of the program as it starts: a receipt sold and shown as the last one
 * printed, the sale documents listed with their filters, totals, details, preview, reprint,
 * export and printout, the daily reports, the cashiers' clearings and the receipts of a day.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DocumentListsTest {

    @TempDir
    static Path dir;

    /**
     * The JDBC url of the seeded database, which every later sql call opens again.
     */
    private String url;
    /**
     * The file that the printers write to, set through the Printers/OutputFile setting when the
     * application starts.
     */
    private Path printer;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        // The manager logs in with password "1" and holds the rights the lists, reprints, reports
        // and payment change need. The cashier is the other operator, whose id 2 owns most seeded
        // documents.
        addOperator(url, "kier", "Anna", "Nowak", "1", "MANAGER,PRINT,EXPORT,ACTION,PAYMENT_LIST,DAILY_REPORT_LIST,"
                + "CHANGE_PAYMENT_ANY_RECEIPT,CASH_STATE_CONTROL,CASHIER_REPORT,FORCE_RELOAD_INVENTORIES,"
                + "RECEIPT_REFUND");
        addOperator(url, "jan", "Jan", "Kowal", "2", "CASHIER");
        DocumentSteps.seedSale(url);
        // Numbering gives the sold receipt the number PA/1. The customer row is the one later
        // joined to it, and single quotes in the export path are doubled to keep the SQL literal
        // valid.
        sql("INSERT INTO DocNumbering VALUES ('RECEIPT', 'PA/{COUNTER}');"
                + "INSERT INTO Customer (Name, CardNumber, Discount) VALUES ('Ewa Lis', '2000001', 5);"
                + "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('LocalResources', 'ExcelTmpPath', '"
                + dir.resolve("export").toString().replace("'", "''") + "')");
        // The common start of each Receipt insert, every one on POS 1 and active.
        String doc = "INSERT INTO Receipt (PosId, Type, DocNr, OperatorId, ShiftId, OperationDate, TotalBrutto, TotalNetto,"
                + " isActive, IsPending) VALUES (1, ";
        // Gross totals FV 100, ZW 10, KP 50, KW 20 and FP 30, plus the 8.00 receipt sold later,
        // give the list's 218.00. FP/1 is owned by operator 1, the manager, and the rest by
        // operator 2.
        sql(doc + "31, 'FV/1', 2, NULL, NOW(), 100, 81.30, 1, 0);" + doc + "8, 'ZW/1', 2, NULL, NOW(), 10, 8.13, 1, 0);"
                + doc + "3, 'KP/1', 2, 1, NOW(), 50, 50, 1, 0);" + doc + "4, 'KW/1', 2, 1, NOW(), 20, 20, 1, 0);"
                + "UPDATE Receipt SET TotalToPay = TotalBrutto;"
                + doc + "9, 'FP/1', 1, NULL, NOW(), 30, 24.39, 1, 0);"
                + "INSERT INTO CashierShift (PosNumber, OperatorId, OpenTime, CloseTime, OpenCash, CloseCash)"
                + " VALUES (1, 2, NOW(), NOW(), 100, 130)");
        printer = dir.resolve("printer.txt");
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", printer.toString()));
        logInAtStart("kier", "1");
        await("the sale's keys", () -> button(frame.getContentPane(), "Nowy paragon"));
        // Sells the receipt PA/1 of two milks for 8.00. The "10" shows up as 10.00 beside a change
        // of 2.00 in the history view.
        DocumentSteps.sellTwoMilks(frame, "10");
        // After the sale, PA/1 gets the customer and 12 loyalty points with a message. The daily
        // report is stamped a minute ahead, so it falls after the receipt and counts it.
        sql("UPDATE Receipt SET CustomerId = 1 WHERE DocNr = 'PA/1';"
                + "INSERT INTO ReceiptLoyaltyPoints (PosId, ReceiptId, CardNumber, Points, Message) SELECT PosId,"
                + " ReceiptId, '2000001', 12, 'Brawo' FROM Receipt WHERE DocNr = 'PA/1';"
                + "INSERT INTO DailyReport (PosNumber, ReportTime) VALUES (1, DATEADD('MINUTE', 1, NOW()))");
    }

    @Test
    @Order(1)
    void theLastPrintedReceiptShowsItsItemsVatPaymentsChangeAndCustomer() throws Exception {
        click(frame.getContentPane(), "Ostatni wydrukowany dokument");
        JDialog history = dialog("Ostatni wydrukowany paragon", false);
        // All label texts are joined with "|" so each expected value can be checked as a
        // substring.
        String shown = String.join("|", onEdt(() -> labels(history)));
        for (String text : new String[] {"Mleko", "23%", "6.50", "1.50", "8.00", "Gotówka", "10.00", "2.00", "2000001",
            "Ewa Lis", "5%", "12"}) {
            assertTrue(shown.contains(text), text + " in " + shown);
        }
        // The loyalty message appears in the dialog's only text area.
        assertEquals("Brawo", onEdt(() -> find(history, JTextArea.class, a -> true).getText()));
        close(history);
    }

    @Test
    @Order(2)
    void theSaleDocumentsListFiltersAndTotalsItsDocuments() throws Exception {
        // All six documents are listed at first.
        JDialog list = open("Lista zbiorcza dokumentów", "Lista zbiorcza dokumentów", 6);
        assertTrue(totals(list).contains("Wartość brutto: 218.00"), totals(list));
        choose(list, "type", "Faktury VAT");
        // Only FV/1 is a VAT invoice.
        rows(list, 1);
        assertEquals("FV/1", cell(list, 0, "Paragon"));
        // The type filter is reset first, because the filters combine.
        choose(list, "type", ListWindow.ALL);
        choose(list, "operatorid", "Anna Nowak");
        // The manager's documents are FP/1 (30) and the sold receipt (8), together 38.00.
        rows(list, 2);
        assertTrue(totals(list).contains("Wartość brutto: 38.00"), totals(list));
        // Every document is on POS 1, so this filter keeps the same two rows.
        choose(list, "posid", "Kasa 1");
        rows(list, 2);
        close(list);
    }

    @Test
    @Order(3)
    void aReceiptOfTheListShowsItsDetailsPrintoutAndIsPrintedAgainAndExported() throws Exception {
        JDialog list = open("Lista zbiorcza dokumentów", "Lista zbiorcza dokumentów", 6);
        choose(list, "type", "Paragony");
        rows(list, 1);
        selectRow(list, 0);
        click(list, "Szczegóły");
        JDialog details = dialog("Podglad dokumentu: Paragon", false);
        assertTrue(onEdt(() -> labels(details)).contains("Szczegóły dokumentu PA/1"));
        close(details);

        click(list, "Podgląd wydruku");
        JDialog preview = dialog("Podgląd wydruku PA/1", false);
        click(preview, "Drukuj");
        gone(preview);
        // The preview's print marks the receipt as a copy.
        assertTrue(printed().contains("PARAGON nr PA/1 (kopia)"), printed());

        click(list, "Ponowny wydruk");
        answer(optionPane(dialog("", true)), JOptionPane.OK_OPTION);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences: one from the preview and one from the reprint.
        assertEquals(2, printed().split("PARAGON nr PA/1 \\(kopia\\)", -1).length - 1);

        click(list, "Eksport");
        answer(optionPane(dialog("Eksport", true)), JOptionPane.OK_OPTION);
        // The export writes exactly one file into the folder set as ExcelTmpPath.
        assertEquals(1, Files.list(dir.resolve("export")).count());
        close(list);
    }

    @Test
    @Order(4)
    void theKontrolaListsShowTheirKindsOfDocuments() throws Exception {
        // Each list title is paired with a document number it must show.
        String[][] lists = {{"Lista faktur VAT", "FV/1"}, {"Lista zwrotów do paragonów", "ZW/1"},
            {"Lista faktur do paragonu", "FP/1"}, {"Lista wpłat i wypłat", "KP/1"}};
        for (String[] kind : lists) {
            menu(frame, "Kontrola", kind[0]);
            JDialog list = dialog(kind[0], false);
            // await retries while the lambda returns null, that is, until the table has rows.
            await(kind[0], () -> find(list, JTable.class, t -> true).getRowCount() > 0 ? true : null);
            assertTrue(column(list, "Paragon").contains(kind[1]), kind[0]);
            // The cash in and out list holds KP/1 and KW/1, so 50 + 20 = 70.00 gross.
            if (kind[1].equals("KP/1")) {
                rows(list, 2);
                assertTrue(totals(list).contains("Wartość brutto: 70.00"), totals(list));
            }
            close(list);
        }
    }

    @Test
    @Order(5)
    void theDailyReportsAndTheCashiersClearingsAreListedWithTheirTotals() throws Exception {
        JDialog reports = open("Lista raportów dobowych", "Lista raportów dobowych", 1);
        // the report took in the receipt only: 8.00 gross, 1.50 VAT
        assertTrue(totals(reports).contains("VAT: 1.50") && totals(reports).contains("Wartość brutto: 8.00"),
                totals(reports));
        close(reports);

        // The key opens the list titled "Raporty zmian", which shows two clearings.
        JDialog clearings = open("Ponowny wydruk raportu zmiany", "Raporty zmian", 2);
        assertTrue(totals(clearings).contains("Przyjęto: 100.00") && totals(clearings).contains("Wydano: 150.00"),
                totals(clearings));
        // Filtering to partial pick-ups leaves only KW/1's row.
        choose(clearings, "type", "Odbiór częściowy");
        rows(clearings, 1);
        // the pay-out's row shows its amount and prints the report of its shift again
        assertEquals("20.00", cell(clearings, 0, "Wydano"));
        // KW/1's cash payment is inserted before the print, and the shift report then shows it as
        // a pay-out of 20.00.
        sql("INSERT INTO ReceiptPayment (PosId, ReceiptId, CurrencyId, PaymentFormId, Value) SELECT PosId, ReceiptId, 1,"
                + " 1, 20 FROM Receipt WHERE DocNr = 'KW/1'");
        selectRow(clearings, 0);
        click(clearings, "Drukuj");
        await("the shift's report", () -> printed().contains("RAPORT KASJERA - zmiana 1") ? true : null);
        assertTrue(printed().contains("Gotówka na początek: 100.00\nWypłaty: 20.00\nGotówka: -20.00")
                && printed().contains("Gotówka policzona: 130.00"), printed());
        close(clearings);
    }

    @Test
    @Order(6)
    void receiptsChosenInTheListOfReceiptsArePrintedAsOneList() throws Exception {
        JDialog list = open("Lista paragonów", "Lista paragonów", 1);
        // Printing with no row chosen brings up a message first, and the print succeeds only after
        // a row is selected.
        click(list, "Drukuj");
        answer(optionPane(dialog("Drukuj", true)), JOptionPane.OK_OPTION);
        selectRow(list, 0);
        click(list, "Drukuj");
        await("the list printed", () -> printed().contains("Zestawienie dokumentów") ? true : null);
        // The one chosen receipt totals 8.00.
        assertTrue(printed().contains("Razem (1): 8.00"), printed());
        close(list);
    }

    @Test
    @Order(7)
    void theReceiptsOfADayForAnInvoiceAreChosenByDayOrNumber() throws Exception {
        // Today as a yyyyMMdd integer, the day argument of the multi-receipt window.
        int today = Integer.parseInt(ChangeSetFactory.now().format("yyyyMMdd"));
        // Each pair is a number filter and its expected row count: an empty filter lists today's
        // receipt, and PA/9 matches nothing.
        for (String[] number : new String[][] {{"", "1"}, {"PA/9", "0"}}) {
            SwingUtilities.invokeLater(() -> frame.showWindow(DocumentListFactory.createMultiReceiptWindow(frame,
                    MainApplication.getParams(), MainApplication.getLogger(), today, null, number[0]), true));
            JDialog list = dialog("Lista dokumentów", false);
            rows(list, Integer.parseInt(number[1]));
            close(list);
        }
    }

    @Test
    @Order(8)
    void theColumnsConfiguredForATypeAreThoseOfItsListWhichKeepsTheDocumentsChosen() throws Exception {
        // Unchecks two of the receipt type's columns. The six left are saved under the key "1" of
        // "Kolumny dokumentów".
        SwingUtilities.invokeLater(() -> frame.showColumnConfiguration());
        JDialog config = dialog("Konfiguracja kolumn", false);
        onEdt(() -> {
            find(config, JComboBox.class, c -> true).setSelectedItem("Paragon");
            find(config, javax.swing.JCheckBox.class, b -> "OperatorName".equals(b.getName())).setSelected(false);
            find(config, javax.swing.JCheckBox.class, b -> "TotalNetto".equals(b.getName())).setSelected(false);
            return null;
        });
        click(config, "Zatwierdź");
        gone(config);
        assertEquals("ReceiptDate,DocNumber,TypeName,PosName,CustomerName,TotalBrutto", MainApplication
                .getSettingsStore().getValue("Kolumny dokumentów", "1"));

        // Opened twice. The first opening has no selection and selects row 0, and the second finds
        // that row selected again, read back from "Wybrane dokumenty".
        for (int opening = 0; opening < 2; opening++) {
            SwingUtilities.invokeLater(() -> frame.showDocumentList(frame, 1));
            JDialog list = dialog("Lista dokumentów: Paragon", false);
            rows(list, 1);
            // The table shows exactly the six configured columns.
            assertEquals(6, (int) onEdt(() -> find(list, JTable.class, t -> true).getColumnCount()));
            // the receipt chosen the first time is chosen again
            assertEquals(opening, (int) onEdt(() -> find(list, JTable.class, t -> true).getSelectedRowCount()));
            selectRow(list, 0);
            close(list);
        }
        assertEquals("1/6", MainApplication.getSettingsStore().getValue("Wybrane dokumenty", "1"));
    }

    @Test
    @Order(9)
    void theMiniMarketsListIsRefusedWithoutTheModuleAndListsTheDocumentsOfItsKind() throws Exception {
        // Without the extra module this call only shows a refusal message.
        SwingUtilities.invokeLater(() -> frame.showDocumentList(new DocumentFilter(
                pl.com.galnolix.pos72db.DocumentKind.RECEIPTS)));
        answer(optionPane(dialog("Nie zakupiono dodatkowego modulu", true)), JOptionPane.OK_OPTION);
        // the list itself, as the module would open it
        SwingUtilities.invokeLater(() -> frame.showDialog(new DocumentListView(new DocumentFilter(
                pl.com.galnolix.pos72db.DocumentKind.RECEIPTS), null, MainApplication.getDocumentTypes(), null, frame,
                Session.getSettings().getListSettings()), true));
        JDialog list = dialog("Lista dokumentów: Faktura do paragonu", false);
        rows(list, 1);
        assertEquals("FP/1", cell(list, 0, "Paragon"));
        close(list);
    }

    @Test
    @Order(10)
    void theReceiptOfAPaymentChangeIsChosenFromTheBasketList() throws Exception {
        // the last daily report was yesterday: the payments of today's receipts may be changed
        sql("UPDATE DailyReport SET ReportTime = DATEADD('DAY', -1, NOW())");
        click(frame.getContentPane(), "Zmiana płatności dla paragonu");
        click(dialog("Wybierz paragon", false), "Wybierz z listy");
        JDialog basket = dialog("Paragony do wyboru", false);
        rows(basket, 1);
        selectRow(basket, 0);
        click(basket, "Wybierz");
        // The payment window shows the chosen receipt's 8.00 and is cancelled. The choice is still
        // stored under "Koszyk".
        click(dialog("Płatność - do zapłaty 8.00", false), "Anuluj");
        assertEquals("1/6", MainApplication.getSettingsStore().getValue("Koszyk", "1"));
    }

    /**
     * The keys joined to the frame's reprints, lists and reports: a pay-out, a VAT invoice and a WZ printed again
     * by their numbers, the cash of the shift, a report of the database, the invoices to refunds, the lists to be
     * loaded again and the refund's window.
     */
    @Test
    @Order(12)
    void theKeysOfTheFramesReprintsListsAndReportsOpenTheirJobs() throws Exception {
        // Order 12 runs after Order 11 even though it is written first. The printer file is
        // removed so the waits below see only these reprints.
        Files.deleteIfExists(printer);
        enter("Ponowny wydruk wpłaty/wypłaty", "Ponowny wydruk", "KW/1");
        enter("Ponowny wydruk faktury VAT", "Ponowny wydruk", "FV/1");
        // Answering yes to the question makes the invoice print with DUPLIKAT, while the no in the
        // Order 11 test prints it without.
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        await("the reprints", () -> printed().contains("Wyplata KW/1")
                && printed().contains("FAKTURA VAT nr FV/1 DUPLIKAT") ? true : null);
        // A WZ document is inserted just before the reprint by its number.
        sql("INSERT INTO Receipt (PosId, Type, DocNr, OperationDate) VALUES (1, 1015, 'WZ/1', NOW())");
        enter("Ponowny wydruk WZ", "Ponowny wydruk", "WZ/1");
        close(dialog("Ponowny wydruk WZ", false));

        click(frame.getContentPane(), "Stan kasy");
        close(dialog("Kontrola stanu kasy", false));
        enter("Raporty z bazy danych", "Raporty z bazy danych", "Raport kasjerów");
        close(dialog("Raport kasjerów", false));
        close(open("Lista faktur do zwrotów do paragonów", "Lista faktur do zwrotów do paragonów", 0));
        click(frame.getContentPane(), "Wymuś przeładowanie wykazów");
        // After confirming, a second message says all lists load again at the next data exchange.
        answer(optionPane(dialog("Wymus przeladowanie wykazow", true)), JOptionPane.YES_OPTION);
        JOptionPane reloaded = optionPane(dialog("", true));
        assertEquals("Wszystkie wykazy zostana wczytane ponownie przy nastepnej wymianie danych", reloaded.getMessage());
        answer(reloaded, JOptionPane.OK_OPTION);
        click(frame.getContentPane(), "Faktura do zwrotu");
        JDialog refund = dialog("Zwrot do paragonu", false);
        click(refund, "Anuluj");
        gone(refund);
    }

    @Test
    @Order(11)
    void anInvoiceAndAPayOutOfTheListArePrintedByTheirOwnPrintouts() throws Exception {
        JDialog list = open("Lista zbiorcza dokumentów", "Lista zbiorcza dokumentów", 6);
        choose(list, "type", "Faktury VAT");
        rows(list, 1);
        selectRow(list, 0);
        click(list, "Ponowny wydruk");
        // Answering no prints the plain invoice.
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.NO_OPTION);
        await("the invoice printed", () -> printed().contains("FAKTURA VAT nr FV/1") ? true : null);
        choose(list, "type", "Wypłaty");
        // Waits on the totals label's ending rather than on rows, until the pay-out's 20.00 shows.
        await("the pay-out listed", () -> totalsLabel(list).getText().endsWith("brutto: 20.00") ? true : null);
        selectRow(list, 0);
        click(list, "Podgląd wydruku");
        // For a pay-out, the print preview writes its printout straight to the printer file.
        await("the pay-out printed", () -> printed().contains("Wyplata KW/1") ? true : null);
        assertTrue(printed().contains("Kwota: 20.00"), printed());
        close(list);
    }

    // --- helpers

    /** Presses the key of the sale screen and gives its question of the title the input. */
    private void enter(String key, String title, String input) throws Exception {
        click(frame.getContentPane(), key);
        // The question dialog is found by title and answered with the text through
        // LoyaltyTest.enter.
        LoyaltyTest.enter(optionPane(dialog(title, true)), input);
    }

    private void sql(String sql) throws Exception {
        // Opens a new session on the shared url for every call, so it can run after the
        // application has started.
        DbUtil.execute(TestDb.open(url), sql, DbUtil.newParams(), "", true);
    }

    private String printed() throws Exception {
        // An empty string while nothing has been printed, or after the file was deleted.
        return Files.exists(printer) ? Files.readString(printer, StandardCharsets.UTF_8) : "";
    }

    /** The list window the key of the sale screen opens, once it shows its rows. */
    private JDialog open(String key, String title, int count) throws Exception {
        click(frame.getContentPane(), key);
        JDialog list = dialog(title, false);
        rows(list, count);
        return list;
    }

    private static void close(JDialog window) throws Exception {
        click(window, "Zamknij");
        gone(window);
    }

    /**
     * Waits until the table's row count and the "Razem (n)" prefix of the totals label both match.
     */
    private static void rows(JDialog list, int count) throws Exception {
        // the totals are there once the rows are read (an empty list shows no rows before either)
        await(count + " rows", () -> totalsLabel(list) != null && find(list, JTable.class, t -> true).getRowCount()
                == count && totalsLabel(list).getText().startsWith("Razem (" + count + ")") ? true : null);
    }

    private static JLabel totalsLabel(JDialog list) {
        // The totals label is the first label whose text starts with "Razem". It is null until
        // that label exists.
        return find(list, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Razem"));
    }

    private static String totals(JDialog list) throws Exception {
        return onEdt(() -> totalsLabel(list).getText());
    }

    @SuppressWarnings("unchecked")
    private static void choose(JDialog list, String filter, String choice) throws Exception {
        onEdt(() -> {
            // Each filter combo box is found by its component name, such as "type", "operatorid"
            // or "posid".
            find(list, JComboBox.class, c -> filter.equals(c.getName())).setSelectedItem(choice);
            return null;
        });
    }

    private static void selectRow(JDialog list, int row) throws Exception {
        onEdt(() -> {
            find(list, JTable.class, t -> true).setRowSelectionInterval(row, row);
            return null;
        });
    }

    private static String cell(JDialog list, int row, String column) throws Exception {
        return onEdt(() -> {
            JTable table = find(list, JTable.class, t -> true);
            // The column is found by its header text. getColumnIndex throws
            // IllegalArgumentException when no column has that header.
            return String.valueOf(table.getValueAt(row, table.getColumnModel().getColumnIndex(column)));
        });
    }

    private static String column(JDialog list, String column) throws Exception {
        return onEdt(() -> {
            JTable table = find(list, JTable.class, t -> true);
            StringBuilder values = new StringBuilder();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Every value is followed by "|", so a number is matched as part of the joined
                // string.
                values.append(table.getValueAt(row, table.getColumnModel().getColumnIndex(column))).append('|');
            }
            return values.toString();
        });
    }
}
