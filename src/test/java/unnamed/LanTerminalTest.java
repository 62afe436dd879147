/*
 * Runs card sales, a refund, the day-end settlement, cash back and a euro payment through the
 * frame against an ElavonTerminal object on a random loopback address. Each result is checked by
 * the outcome label, the printer file and the report file. One frame and one terminal serve all
 * the ordered tests, so authorization codes run on from 000001. Slips pile up in p.txt, so checks
 * look for contained text or read past a remembered length. pay() is the common path: it opens the
 * view, types the amount, presses Wykonaj, answers the operator's question if one is expected, and
 * polls for the outcome while closing a panel left open by a decline.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JComboBox;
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

import stubs.ElavonTerminal;

import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The LAN card terminal (service Elavon2) against its stand-in: a sale, a declined sale, a refund
 * with the signature check, the day-end settlement, a sale with cash back typed on the pinpad's
 * stand-in, a card payment in euros in the payment window, and a terminal that does not answer.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LanTerminalTest {

    /**
     * The card panels' titles end with this suffix, and the settlement dialog's title does too.
     */
    private static final String PANEL = "Terminal Elavon Ingenico iPPXXX / iCTXXX";

    /**
     * Static, so every test shares the printer file, the report file and the pinpad files in this
     * directory.
     */
    @TempDir
    static Path dir;

    private MainAppFrame frame;
    private ElavonTerminal terminal;

    @BeforeAll
    void start() throws Exception {
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,CARD_REFUND");
        String address = "127.0.0." + ThreadLocalRandom.current().nextInt(2, 250);
        // The terminal is given this port and the program's EL2_ServerPort is set to the same
        // value, so its call-backs reach the program.
        int callback = freePort();
        terminal = new ElavonTerminal("4111111111111111", 10000, callback);
        terminal.start(address);
        // The pinpad is loaded through stubs.PinpadLoader from dir; the cash-back test exchanges
        // the customer's keys through files there.
        frame = Ui.start(dir, url, Map.of("CardPayment/Services", "Elavon2", "Elavon2/EL2_IP", address,
                "Elavon2/EL2_ServerPort", String.valueOf(callback), "Printers/OutputFile", dir.resolve("p.txt").toString(),
                "Elavon2/EL2_ReportFile", dir.resolve("report.xml").toString(), "Elavon2/EL2_Debug", "true",
                "Pinpad/Enabled", "true", "Pinpad/Loader", "stubs.PinpadLoader", "Pinpad/DllPath", dir.toString()));
        logInAtStart("kier", "1234");
    }

    /**
     * Runs a card sale or refund of the amount from the frame, answering the operator's question
     * (cash back, signature) unless the answer is -1; the outcome the view shows.
     */
    private String pay(Runnable open, String title, String amount, int answer) throws Exception {
        // the call-back listener of the transaction before ends within a second (ServerListener)
        Thread.sleep(1100);
        // invokeLater, because the frame method opens a dialog; the test thread then looks the
        // dialog up.
        SwingUtilities.invokeLater(open);
        JDialog view = dialog(title, false);
        // The amount goes into the view's first text field; test 1 types '12,34' and gets 12.34
        // back.
        onEdt(() -> {
            find(view, JTextField.class, f -> true).setText(amount);
            return null;
        });
        click(view, "Wykonaj");
        // -1 is passed when no question is expected, as when the terminal does not answer.
        if (answer != -1) {
            answerLater(title, answer);
        }
        // The outcome is the first label starting with 'Transakcja '. On every poll the panel
        // closer runs, because a declined card leaves the terminal panel open until Zamknij is
        // pressed.
        String result = awaitLong("the outcome", () -> labels(view).stream()
                .filter(t -> t.startsWith("Transakcja ")).findFirst().orElse(null), panelCloser(title));
        click(view, "Zamknij");
        gone(view);
        return result;
    }

    /** Closes the card panel of the title once it lets the operator close it (a declined card). */
    private Runnable panelCloser(String title) {
        // Runs on the event thread from awaitLong, so doClick is called there; a missing panel or
        // a disabled Zamknij leaves it for the next poll.
        return () -> {
            JDialog panel = findDialog(title + " - " + PANEL, false);
            if (panel != null && button(panel, "Zamknij").isEnabled()) {
                button(panel, "Zamknij").doClick();
            }
        };
    }

    private void answerLater(String title, int value) throws Exception {
        // Waits for a modal dialog of the title to show and returns its option pane, with nothing
        // else to do meanwhile.
        JOptionPane question = awaitLong("the question", () -> {
            JDialog dialog = findDialog(title, true);
            return dialog == null ? null : find(dialog, JOptionPane.class, p -> true);
        }, () -> { });
        answer(question, value);
    }

    private static <T> T awaitLong(String what, java.util.concurrent.Callable<T> check, Runnable meanwhile)
            throws Exception {
        // 600 polls 50 ms apart give about 30 seconds. The check and the side task both run on the
        // event thread, and a null from the check means not yet.
        for (int i = 0; i < 600; i++) {
            T value = onEdt(check);
            if (value != null) {
                return value;
            }
            onEdt(() -> {
                meanwhile.run();
                return null;
            });
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private String printed() throws Exception {
        // Reads the whole accumulated printer output on each call.
        return Files.readString(dir.resolve("p.txt"), StandardCharsets.UTF_8);
    }

    @Test
    @Order(1)
    void aSaleIsApprovedAndItsSlipPrinted() throws Exception {
        // The amount typed with a comma is reported with a point. NO answers the cash-back
        // question.
        assertEquals("Transakcja zaakceptowana: 12.34",
                pay(frame::cardPaymentSale, "Płatność kartą", "12,34", JOptionPane.NO_OPTION));
        // The first authorization of the run; the card number is printed masked down to its last
        // four digits.
        assertTrue(printed().contains("Kod autoryzacji: 000001"), printed());
        assertTrue(printed().contains("Nr karty: ************1111"));
        assertTrue(printed().contains("KOPIA DLA SPRZEDAWCY"));
    }

    @Test
    @Order(2)
    void aSaleOverTheCardsBalanceIsDeclined() throws Exception {
        // The declined sale also prints a slip, and the panel closer ends its panel.
        assertEquals("Transakcja odrzucona: nie można autoryzować - transakcja zatwierdzona przez hosta, ale"
                + " odrzucona przez kartę", pay(frame::cardPaymentSale, "Płatność kartą", "90.00", JOptionPane.NO_OPTION));
        assertTrue(printed().contains("TRANSAKCJA ODRZUCONA"));
    }

    @Test
    @Order(3)
    void aRefundAsksForTheSignature() throws Exception {
        // YES answers the signature question a refund asks, and 'Podpis klienta' then appears on
        // the slip.
        assertEquals("Transakcja zaakceptowana: 5.00", pay(frame::cardPaymentRefund, "Zwrot na kartę", "5", JOptionPane.YES_OPTION));
        assertTrue(printed().contains("Podpis klienta"));
        assertTrue(printed().contains("Kod autoryzacji: 000002"));
    }

    @Test
    @Order(4)
    void theSettlementReportsTheDaysTransactions() throws Exception {
        // Same one-second wait as in pay, since this opens a new terminal operation.
        Thread.sleep(1100);
        click(frame.getContentPane(), "Serwis Płatności Zamknięcie dnia");
        JDialog panel = dialog("Raport dobowy terminala - " + PANEL, false);
        awaitLong("the report", () -> printed().contains("RAPORT DOBOWY") ? true : null, () -> { });
        // Sales are 12.34 alone, as the declined 90.00 is not counted, and refunds are the 5.00 of
        // test 3.
        assertTrue(printed().contains("Sprzedaż: 12.34"), printed());
        assertTrue(printed().contains("Zwroty: 5.00"));
        // The report file written to EL2_ReportFile holds the refund's authorization code.
        assertTrue(Files.readString(dir.resolve("report.xml")).contains("AuthorizationCode=\"000002\""));
        // Zamknij is enabled only once the settlement has finished.
        awaitLong("closing", () -> button(panel, "Zamknij").isEnabled() ? true : null, () -> { });
        click(panel, "Zamknij");
        gone(panel);
        // a sale the terminal cancelled later counts no more in the sales
        TCardPaymentDailyReportData report = new TCardPaymentDailyReportData();
        // Built in memory only: a SALE of 12.34 and a SALE_CANCEL of 12.34 must net to 0.00 in the
        // printable lines.
        report.setDate(ChangeSetFactory.now());
        for (TCardPaymentDailyReportData.TransactionType type : new TCardPaymentDailyReportData.TransactionType[] {
                TCardPaymentDailyReportData.TransactionType.SALE, TCardPaymentDailyReportData.TransactionType.SALE_CANCEL}) {
            TCardPaymentDailyReportData.TDailyReportTransaction sale = new TCardPaymentDailyReportData.TDailyReportTransaction();
            sale.setType(type);
            sale.setAmount(Amount.parse("12.34"));
            report.addTransaction(sale);
        }
        assertTrue(report.getAsPrintableData().getLines().contains("Sprzedaż: 0.00"),
                String.valueOf(report.getAsPrintableData().getLines()));
    }

    @Test
    @Order(5)
    void theCustomerTypesTheCashBackOnThePinpad() throws Exception {
        // the customer types once the pinpad shows the question
        Thread customer = new Thread(() -> {
            try {
                while (!Files.exists(dir.resolve("pinpad-display.txt"))) {
                    Thread.sleep(50);
                }
                Files.writeString(dir.resolve("pinpad-keys.txt"), "20.00\n", StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        customer.start();
        // YES asks the customer for cash back; the sale stays 10.00 while 20.00 is printed as cash
        // paid out.
        assertEquals("Transakcja zaakceptowana: 10.00", pay(frame::cardPaymentSale, "Płatność kartą", "10", JOptionPane.YES_OPTION));
        assertTrue(printed().contains("Wypłata gotówki: 20.00"), printed());
        assertTrue(Files.readString(dir.resolve("pinpad-display.txt")).startsWith("Podaj kwot? wyp?aty CashBack"));
    }

    @Test
    @Order(6)
    void aCardPaymentInEurosIsChargedInZlotyAndKeptOnTheReceipt() throws Exception {
        Thread.sleep(1100);
        // Seeds through the running application's session: an item at 21.50, a card form bound to
        // Elavon2, and EUR at a rate of 4.30.
        DbUtil.execute(MainApplication.getDatabase().getSession(), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, CenaMin, Stawka, Aktywny) VALUES ('100', 'Mleko', 21.50, 0, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive, CardPaymentService) VALUES ('Karta', 1, 0, 1, 'Elavon2');"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('EUR', 'Euro', 4.30, 0, 1)",
                DbUtil.newParams(), "", false);
        // The receipt is built on the event thread and handed to a payment dialog opened with
        // invokeLater.
        Receipt receipt = onEdt(() -> {
            Receipt r = new Receipt(null);
            r.addItem(ArrayUtil.getItemCatalog().findByCode("100")[0], Amount.valueOf(1), null);
            return r;
        });
        SwingUtilities.invokeLater(() -> frame.showDialog(new PaymentDialog(frame, receipt), true));
        JDialog pay = dialog("Płatność - do zapłaty 21.50", false);
        // Output printed after this length belongs to this payment.
        int slips = printed().length();
        // 6 EUR (25.80) is over what is left, which a card gives no change of: refused before the card is charged
        onEdt(() -> {
            // The currency combo is the one whose entries are currencies; index 1 picks its second
            // entry.
            find(pay, JComboBox.class, c -> c.getItemAt(0) instanceof DocumentSource.Currency).setSelectedIndex(1);
            find(pay, JTextField.class, f -> f.isEditable()).setText("6");
            return null;
        });
        click(pay, "Dodaj płatność");
        // A length unchanged after the refusal shows that no card slip was printed for the 6.
        answer(optionPane(dialog("Płatność", true)), JOptionPane.OK_OPTION);
        assertEquals(slips, printed().length());
        onEdt(() -> {
            // 5 × 4.30 = 21.50, exactly what is due.
            find(pay, JTextField.class, f -> f.isEditable()).setText("5");
            return null;
        });
        click(pay, "Dodaj płatność");
        answerLater("Płatność kartą", JOptionPane.NO_OPTION);
        awaitLong("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null, () -> { });
        // The card is charged in złoty: the slip shows 21.50, not 5.
        assertTrue(printed().substring(slips).contains("Kwota: 21.50"), printed().substring(slips));
        // the approved card payment is not reversed: the window is not cancelled away from it
        click(pay, "Anuluj");
        answer(optionPane(dialog("Płatność", true)), JOptionPane.OK_OPTION);
        // After the cancel is refused, the receipt still holds the 21.50 paid.
        assertEquals("21.50", receipt.getPayments().getPaid().format(2));
        click(pay, "Zatwierdź");
        gone(pay);
        onEdt(() -> {
            // Cancels the receipt once its dialog has closed.
            receipt.cancel(false, null);
            return null;
        });
    }

    @Test
    @Order(7)
    void aTerminalThatDoesNotAnswerEndsTheSale() throws Exception {
        // With the terminal stopped, the sale ends with a connection error and no question is
        // asked, hence -1.
        terminal.stop();
        assertEquals("Transakcja odrzucona: Błąd podczas nazwiązania połączenia",
                pay(frame::cardPaymentSale, "Płatność kartą", "1", -1));
    }
}
