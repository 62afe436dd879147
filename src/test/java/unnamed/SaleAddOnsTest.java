/*
 * Drives the running sale screen of a cashier through its buttons and dialogs, with the prepaid
 * top-ups switched on and served by a local PrepaidProvider. One setup seeds the database, starts
 * the provider and the program, and logs in. The three tests then share that frame, the printer
 * file and the database in their fixed order. Each test reads its results back from the receipt
 * panel, from rows queried with TestDb and DbUtil, or from the text written to the printer file.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.PrepaidProvider;

/**
 * The sale's add-ons for a cashier of the gastronomy edition with prepaid top-ups: the kitchen
 * order of a receipt saved and cancelled, the labels of a saved receipt, a top-up and a bill paid
 * through the provider's stand-in and a cancelled one, the operators' orders done.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SaleAddOnsTest {

    @TempDir
    static Path dir;

    /**
     * Connection URL of the test database; each helper opens its own connection from it.
     */
    private String url;
    /**
     * File the program prints to, so a printout is checked by reading this file's text.
     */
    private Path printer;
    private MainAppFrame frame;
    /**
     * Started in start and stopped in stop, so it serves all the tests.
     */
    private PrepaidProvider provider;

    /**
     * Runs once for the class, which the per-class lifecycle allows on an instance method. The
     * product with code 101 is marked for automatic labels by an INSERT ... SELECT of its TowId,
     * so only that product's line gets a label when paid.
     */
    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kasa", "Jan", "Kowal", "1", "CASHIER");
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('100', 'Zupa', 8.00, 1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('101', 'Kotlet', 20.00, 1, 1);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny, CenaOtwarta, TypTowaru)"
                + " VALUES ('PP-ORANGE', 'Doładowanie Orange', 0, 1, 1, 1, 3);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny, CenaOtwarta, TypTowaru)"
                + " VALUES ('BILL', 'Opłata rachunku', 0, 1, 1, 1, 3);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('AutoLabels', 'PrintSelectedItems', '1');"
                + "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) SELECT 'AutoLabels', 'SelectedProducts', CAST(TowId AS"
                + " VARCHAR) FROM Towar WHERE Kod = '101'", DbUtil.newParams(), "", true);
        // The provider listens on a free local port, and the same number goes to the program as
        // Prepaid/Port. Its specification gives the amounts per network: the 20 of the first
        // network is its second button, "[Alt + 1]".
        int port = freePort();
        provider = new PrepaidProvider("Orange=10,20,50;Play=10,25");
        provider.start("localhost", port);
        printer = dir.resolve("printer.txt");
        // Orders/RefreshSec of 1 makes the operators' orders reread each second, which the sleep
        // in the third test relies on.
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", printer.toString(), "Application/Variant",
                "PcPos7Gastronom", "Prepaid/Enabled", "true", "Prepaid/Providers", "BillBird", "Prepaid/Port",
                String.valueOf(port), "Orders/RefreshSec", "1"));
        logInAtStart("kasa", "1");
        // The new receipt key appears only after the login, so later clicks find the sale screen
        // ready.
        await("the sale's keys", () -> button(frame.getContentPane(), "Nowy paragon"));
    }

    @AfterAll
    void stop() throws Exception {
        provider.stop();
    }

    /**
     * The Kotlet line is the only product set up for labels, so after payment its label is
     * expected and the Zupa label is not.
     */
    @Test
    @Order(1)
    void theKitchenOrderIsSavedInTheOrderChosenAndACancelChangesNothing() throws Exception {
        ReceiptPanel panel = newReceipt();
        sell(panel, "100");
        sell(panel, "101");
        click(frame.getContentPane(), "Kolejność na kuchni");
        JDialog editor = dialog("Edytor kolejności wydruku potraw na kuchni", false);
        List<JRadioButton> radios = onEdt(() -> {
            List<JRadioButton> found = new java.util.ArrayList<>();
            collect(editor, JRadioButton.class, found);
            return found;
        });
        // Ten radio buttons for the two lines sold. As the assertion below confirms, clicking
        // index 1 puts Zupa at position 2 and clicking index 5 puts Kotlet at position 1.
        assertEquals(10, radios.size());
        onEdt(() -> {
            radios.get(1).doClick();
            radios.get(5).doClick();
            return null;
        });
        click(editor, "Zapisz");
        JOptionPane sent = optionPane(dialog("Zamówienie kuchenne", true));
        assertEquals("Zamówienie wysłane do kuchni.", sent.getMessage());
        answer(sent, JOptionPane.OK_OPTION);
        // Position is concatenated to the name and used for sorting, so the text shows both the
        // saved order and the positions.
        assertEquals("Kotlet 1, Zupa 2", names("SELECT ProductName || ' ' || Position AS Name FROM KitchenOrderItem"
                + " ORDER BY Position"));
        String printout = Files.readString(printer);
        // Checks the print order, not just the presence: the "(1) Kotlet" line must come before
        // the "(2) Zupa" line.
        assertTrue(printout.contains("Zamówienie kuchenne") && printout.indexOf("(1) Kotlet") < printout.indexOf(
                "(2) Zupa"), printout);

        click(frame.getContentPane(), "Kolejność na kuchni");
        JDialog again = dialog("Edytor kolejności wydruku potraw na kuchni", false);
        // Cancelling the editor must add no kitchen order, so the count stays at the single one
        // saved above.
        click(again, "Anuluj");
        gone(again);
        assertEquals("1", names("SELECT CAST(COUNT(*) AS VARCHAR) AS Name FROM KitchenOrder"));

        pay(panel);
        // Labels print after the payment closes the receipt, so the test waits for the file
        // instead of reading it once.
        await("the labels printed", () -> Files.readString(printer).contains("Kotlet  20.00 zł  101") ? true : null);
        assertTrue(!Files.readString(printer).contains("Zupa  8.00 zł"));
    }

    @Test
    @Order(2)
    void aTopUpAndABillArePaidThroughTheProviderAndACancelEndsWithoutALine() throws Exception {
        // Each step waits on the text of the screen's message area, because the session with the
        // provider answers on other threads.
        ReceiptPanel panel = newReceipt();
        click(frame.getContentPane(), "Doładowanie");
        JDialog screen = dialog("Doładowanie - BillBird", false);
        await("the networks", () -> button(screen, "Orange [Alt + 0]"));
        // the session's prompts change the screen on the event thread
        List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<>();
        onEdt(() -> {
            find(screen, JTextArea.class, a -> true).getDocument().addUndoableEditListener(
                    e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
            return null;
        });
        click(screen, "Orange [Alt + 0]");
        await("the phone prompt", () -> message(screen).equals("Numer telefonu") ? true : null);
        // The list must hold at least one entry, or no edit was seen at all, and every entry must
        // be true.
        assertTrue(!onEventThread.isEmpty() && !onEventThread.contains(false), "on the event thread: " + onEventThread);
        JTextField field = onEdt(() -> find(screen, JTextField.class, f -> f.isShowing()));
        for (char digit : "123456789".toCharArray()) {
            onEdt(() -> {
                // One digit at a time, as typed. The empty onEdt call after it lets the field's
                // own formatting finish before the next digit, so the nine digits end as
                // "12-3456-789".
                field.replaceSelection(String.valueOf(digit));
                return null;
            });
            onEdt(() -> null);
        }
        assertEquals("12-3456-789", onEdt(field::getText));
        onEdt(() -> {
            // Thirty-two characters fill the field. A KEY_TYPED event is handed straight to each
            // key listener, and the listener must consume it so a 33rd character is refused.
            field.setText("12345678901234567890123456789012");
            KeyEvent typed = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '3');
            for (java.awt.event.KeyListener listener : field.getKeyListeners()) {
                listener.keyTyped(typed);
            }
            assertTrue(typed.isConsumed(), "33rd character");
            return null;
        });
        // The on-screen keypad must respect the same 32-character limit, so the length is checked
        // again after the click.
        click(screen, "4"); // the screen's keypad
        onEdt(() -> null);
        assertEquals(32, (int) onEdt(() -> field.getText().length()));
        onEdt(() -> {
            // Resets the field to a valid nine-digit number before confirming.
            field.setText("123456789");
            return null;
        });
        click(screen, "OK");
        await("the amounts", () -> button(screen, "20 [Alt + 1]"));
        click(screen, "20 [Alt + 1]");
        await("the confirmation", () -> message(screen).equals("Doładować numer 123456789 w sieci Orange kwotą 20 zł?")
                ? true : null);
        click(screen, "Tak");
        await("the code", () -> message(screen).equals("Doładowanie przyjęte, kod ORA000001. Naciśnij OK.") ? true : null);
        click(screen, "OK");
        await("the end", () -> message(screen).equals("Zapłacono 20.00 zł. Kod: ORA000001") ? true : null);
        click(screen, "OK");
        gone(screen);
        // The top-up becomes a receipt line at the amount chosen, and the provider's total for the
        // network grows by the same 20.
        assertEquals("Doładowanie Orange 20.00", line(panel, 0));
        assertEquals("20", provider.getTotal("Orange").toPlainString());

        click(frame.getContentPane(), "Doładowanie");
        JDialog cancelled = dialog("Doładowanie - BillBird", false);
        await("the networks", () -> button(cancelled, "Play [Alt + 1]"));
        // Cancelling at the choice of network ends the session with "Anulowano" and must leave the
        // receipt at its one line.
        click(cancelled, "Anuluj");
        await("the end", () -> message(cancelled).equals("Anulowano") ? true : null);
        click(cancelled, "OK");
        gone(cancelled);
        assertEquals(1, panel.getReceipt().getItems().size());

        click(frame.getContentPane(), "Opłata rachunku");
        JDialog bill = dialog("Opłata rachunku - BillBird", false);
        // A three-digit account number is refused with a new prompt; the second answer has the 26
        // digits asked for.
        answerText(bill, "Numer rachunku (26 cyfr)", "123");
        answerText(bill, "Błędny numer rachunku, podaj ponownie", "12345678901234567890123456");
        answerText(bill, "Kwota do zapłaty", "150.50");
        await("the confirmation", () -> message(bill).startsWith("Zapłacić 150.50 zł") ? true : null);
        click(bill, "Tak");
        await("the end", () -> message(bill).equals("Zapłacono 150.50 zł. Kod: RCH000002") ? true : null);
        click(bill, "OK");
        gone(bill);
        // The bill's line follows the top-up's, at index 1.
        assertEquals("Opłata rachunku 150.50", line(panel, 1));
    }

    @Test
    @Order(3)
    void anOrderTakenOffTheQueueIsShownDoneWithItsOwner() throws Exception {
        // The order row starts flagged. After the sleep, which spans more than two of the 1-second
        // refreshes, the update unflags it and sets a DocumentId, and the program must then report
        // it as done with its new owner.
        DbUtil.execute(TestDb.open(url), "INSERT INTO OperatorOrder (OrderId, Number, Operator, Owner, Flagged, Status)"
                + " VALUES (7, 'Z/7', 'Jan Kowal', 'Anna Nowak', 1, 0)", DbUtil.newParams(), "", true);
        Thread.sleep(2500);
        DbUtil.execute(TestDb.open(url), "UPDATE OperatorOrder SET Flagged = 0, DocumentId = 12", DbUtil.newParams(), "",
                true);
        JOptionPane done = optionPane(dialog("Zlecenia", true));
        assertEquals("Zlecenie nr Z/7 operatora Jan Kowal zostało wykonane. Za zlecenie odpowiada teraz operator"
                + " Anna Nowak.", done.getMessage());
        answer(done, JOptionPane.OK_OPTION);
    }

    /**
     * Waits for exactly one tab, so the view at index 0 is the new receipt; this needs no other
     * tab to be open.
     */
    private ReceiptPanel newReceipt() throws Exception {
        click(frame.getContentPane(), "Nowy paragon");
        return await("a receipt tab", () -> frame.getTabCount() == 1 ? (ReceiptPanel) frame.getDocumentTabs().getView(0)
                : null);
    }

    /**
     * The line count before the sale is the baseline. The sale is posted to the event thread
     * without waiting, so the test thread stays free to answer a dialog the sale opens. The wait
     * ends once a line is added.
     */
    private void sell(ReceiptPanel panel, String code) throws Exception {
        int lines = panel.getReceipt().getItems().size();
        SwingUtilities.invokeLater(() -> panel.sell(code));
        await("the line", () -> panel.getReceipt().getItems().size() > lines ? true : null);
    }

    private void pay(ReceiptPanel panel) throws Exception {
        // The total formatted to two places is both the dialog's title suffix and the amount paid,
        // so the payment is exact and no change is due.
        String total = panel.getReceipt().getTotal().format(2);
        click(frame.getContentPane(), "Płatność");
        JDialog pay = dialog("Płatność - do zapłaty " + total, false);
        onEdt(() -> {
            find(pay, JTextField.class, f -> f.isEditable()).setText(total);
            return null;
        });
        click(pay, "Dodaj płatność");
        // Zatwierdź is enabled only once the added payment covers the total.
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
        answer(optionPane(dialog("Paragon", true)), JOptionPane.OK_OPTION);
    }

    private static String message(JDialog screen) {
        // The screen's first text area carries the provider session's prompts and results.
        return find(screen, JTextArea.class, a -> true).getText();
    }

    /**
     * Waits for the prompt, answers in the visible field and clicks OK. It then waits until the
     * prompt is gone, so a following call cannot match a screen still showing this one.
     */
    private static void answerText(JDialog screen, String prompt, String text) throws Exception {
        await(prompt, () -> message(screen).equals(prompt) ? true : null);
        onEdt(() -> {
            find(screen, JTextField.class, f -> f.isShowing()).setText(text);
            return null;
        });
        click(screen, "OK");
        await("the answer taken", () -> message(screen).equals(prompt) ? null : true);
    }

    private static String line(ReceiptPanel panel, int index) {
        ReceiptItem item = panel.getReceipt().getItems().get(index);
        // Name and the minimum line total to two places, as "Kotlet 20.00".
        return item.getProduct().getName() + " " + item.getTotalMin().format(2);
    }

    /**
     * Joins the Name column of every row with ", ", in the query's order. An empty result gives
     * "", and the iterator is closed after reading.
     */
    private String names(String sql) throws Exception {
        StringBuilder names = new StringBuilder();
        DeviceIterator rows = DbUtil.query(TestDb.open(url), sql, DbUtil.newParams(), null, true);
        while (rows.hasNext()) {
            names.append(names.length() == 0 ? "" : ", ").append(rows.next().getString("Name"));
        }
        rows.close();
        return names.toString();
    }
}
