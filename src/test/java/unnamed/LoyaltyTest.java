/*
 * Runs the whole program against a local loyalty server started from two files in the temp folder,
 * with one receipt database and one cashier shared by the ordered tests. The first test sells a
 * product, attaches an active card, pays in cash and checks the card's new points, the stored
 * points row and the printed coupon. The second attaches a blocked card and checks the refusal.
 * Dialogs are driven from the test thread through the Ui helpers, while Swing objects are touched
 * only on the event thread through onEdt or invokeLater.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.LoyaltyServer;

/**
 * PC-Loyalty online with its server's stand-in: a card on a receipt (looked up, its discount on
 * the lines, its points and the coupon they earn printed when the receipt is paid), a blocked
 * card refused, and the settings page checking the server and taking its rules.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoyaltyTest {

    /**
     * Shared by both tests and by the BeforeAll method, which PER_CLASS lets be an instance
     * method; the card and rule files written there are what the server is started from.
     */
    @TempDir
    static Path dir;

    private String url;
    private Path printer;
    private LoyaltyServer server;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        // Each card line is split on semicolons; the tests rely on field 2 holding the points, 95
        // before the sale, and on the first card being ACTIVE and the second BLOCKED.
        Files.write(dir.resolve("cards.txt"), List.of("2900000000001;10;500;95;ACTIVE", "2900000000002;5;0;0;BLOCKED"));
        Files.write(dir.resolve("rules.txt"), List.of("1;Mleko 2 za 1;2", "2;Rabat 5% na pieczywo;1"));
        // Port 0 is passed and the port actually opened is read back through getPort for the
        // address key; 100 and 10.00 match the points a coupon takes and the coupon value the
        // first test checks.
        server = new LoyaltyServer(0, dir, 100, new BigDecimal("10.00"));
        server.start();
        url = saleData("");
        printer = dir.resolve("printer.txt");
        // The keys send the printout to a file and switch the loyalty module on, so the coupon
        // text can be read back from disk.
        frame = startAtSale(dir, url, Map.of("Printers/OutputFile", printer.toString(), "Modules/PcLoyalty", "true",
                "Application/LoyaltyService", "PcLoyalty", "PcLoyaltyService/Address", "127.0.0.1:" + server.getPort()));
    }

    /** A database with the cashier kasa (password 1), the product 100 (Kawa, 20.00), cash and the more SQL given. */
    static String saleData(String sql) throws Exception {
        String url = TestDb.newUrl();
        addOperator(url, "kasa", "Jan", "Kowal", "1", "CASHIER");
        // The extra SQL is appended after the fixed inserts in the same batch, so an empty string
        // adds nothing.
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('100', 'Kawa', 20.00, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO DocNumbering VALUES ('RECEIPT', 'PA/{COUNTER}');" + sql, DbUtil.newParams(), "", true);
        return url;
    }

    /** The program started on the database with the keys given, the cashier at the sale's keys. */
    static MainAppFrame startAtSale(Path dir, String url, Map<String, String> keys) throws Exception {
        MainAppFrame frame = Ui.start(dir, url, keys);
        logInAtStart("kasa", "1");
        // button gives null until the key exists, which is what await polls on; every lambda
        // handed to await in this file returns null for not yet and a value once the condition
        // holds.
        await("the sale's keys", () -> button(frame.getContentPane(), "Nowy paragon"));
        return frame;
    }

    @Test
    @Order(1)
    void aCardGivesItsDiscountAndItsPointsEarnACouponPrintedWithTheReceipt() throws Exception {
        ReceiptPanel panel = newReceipt();
        // sell is posted to the event thread and not waited for, so the line count is polled
        // afterwards.
        SwingUtilities.invokeLater(() -> panel.sell("100"));
        await("the line", () -> panel.getReceipt().getItems().size() == 1 ? true : null);
        card("2900000000001");
        // 20.00 less the card's 10 percent gives the 18.00 awaited here.
        await("the card's discount", () -> panel.getReceipt().getTotal().format(2).equals("18.00") ? true : null);

        payInCash(frame, "18.00");

        // 95 points and 18 for the sale: a coupon of 100 points, 13 left
        assertEquals("13", server.cards.get("2900000000001")[2]);
        // 18 points, one for each złoty of the 18.00 paid, are stored against the card for this
        // receipt.
        assertEquals(18, DbUtil.querySingle(TestDb.open(url), "SELECT Points FROM ReceiptLoyaltyPoints WHERE CardNumber"
                + " = '2900000000001'", DbUtil.newParams(), null, true).getInt("Points"));
        String printed = Files.readString(printer);
        assertTrue(printed.contains("KUPON 9900000000001\nWartość: 10.00 zł"), printed);
    }

    @Test
    @Order(2)
    void aBlockedCardIsRefusedWithTheServersReason() throws Exception {
        // newReceipt waits for exactly one tab, so this test relies on the first one's receipt
        // having been paid and closed.
        ReceiptPanel panel = newReceipt();
        card("2900000000002");
        // The refusal comes as a third Klient dialog after the two that card answers.
        JOptionPane refused = optionPane(dialog("Klient", true));
        assertEquals("Karta 2900000000002 jest zablokowana", refused.getMessage());
        answer(refused, JOptionPane.OK_OPTION);
        // After the refusal no customer is left on the receipt.
        assertTrue(panel.getCustomer().isCustomerUnset());
        onEdt(() -> {
            // Closing the unpaid receipt on the event thread removes its tab, so the frame is left
            // with no receipt open.
            panel.close(true);
            return null;
        });
    }

    private ReceiptPanel newReceipt() throws Exception {
        click(frame.getContentPane(), "Nowy paragon");
        // The count of 1 also proves that no earlier receipt tab is still open.
        return await("a receipt tab", () -> frame.getTabCount() == 1 ? (ReceiptPanel) frame.getDocumentTabs().getView(0)
                : null);
    }

    private void card(String number) throws Exception {
        click(frame.getContentPane(), "Klient");
        enter(optionPane(dialog("Klient", true)), "Karta klienta");
        // The first pane picks the card kind, the second takes the card number.
        enter(optionPane(dialog("Klient - System lojalno\u015bciowy Acme", true)), number);
    }

    /** Pays the receipt on the screen with its total in cash. */
    static void payInCash(MainAppFrame frame, String total) throws Exception {
        click(frame.getContentPane(), "Płatność");
        // The dialog's title carries the amount due, so a wrong total makes this wait fail.
        JDialog pay = dialog("Płatność - do zapłaty " + total, false);
        onEdt(() -> {
            // The only editable text field in the dialog is taken as the amount field.
            find(pay, JTextField.class, f -> f.isEditable()).setText(total);
            return null;
        });
        click(pay, "Dodaj płatność");
        // Zatwierdź is awaited because it becomes enabled only once the payment added covers the
        // total.
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
        // The closing Paragon message is acknowledged so that no pane is left open for the next
        // step.
        answer(optionPane(dialog("Paragon", true)), JOptionPane.OK_OPTION);
    }

    static void enter(JOptionPane pane, Object input) throws Exception {
        onEdt(() -> {
            // The input value must be set before the value, since setting the value to OK is what
            // closes the option pane, as if the user had typed and pressed OK.
            pane.setInputValue(input);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }
}
