/*
 * End-to-end Swing tests of setting the customer of a receipt, run in a fixed order on one shared
 * application frame that is started once at the sale screen. `start` seeds the customers into the
 * sale database and starts the frame with a stub pinpad loader. Each test opens a receipt of one
 * line through `newReceipt`, then picks a customer through the Klient dialogs with `customer`. It
 * then polls the frame with `await` until the total or the customer label settles. `total` wraps
 * that flow and closes the tab afterwards, so the next receipt again opens as the only tab.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.LoyaltyTest.enter;
import static unnamed.LoyaltyTest.payInCash;
import static unnamed.LoyaltyTest.saleData;
import static unnamed.LoyaltyTest.startAtSale;
import static unnamed.Ui.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The customer of a receipt (the permanent customer's card, the shipped loyalty system): taken by
 * tax id, card, licence plate, the card typed on the pinpad and a search, the customer's discount
 * on the lines and the customer kept with the paid receipt; a customer once set and an expired
 * card refused.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CustomersTest {

    /**
     * Shared by all tests; `Pinpad/DllPath` points the stub pinpad at this folder, where the
     * pinpad test exchanges its display and key files.
     */
    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        // Tax id 1112223344 belongs to two customers, so it must be chosen from a list. Card
        // 700200 has already expired. The plates 'PO 7777' and 'PO7777' differ only by a space,
        // which the quick-index test relies on.
        url = saleData("INSERT INTO Customer (Name, TaxId, CardNumber, Discount, LicensePlate) VALUES"
                + " ('Firma Kowalski', '526-10-40-828', '700100', 5, 'WA 12345');"
                + "INSERT INTO Customer (Name, TaxId, Discount, LicensePlate) VALUES ('Jan Nowak', '1112223344', 3, 'KR1111');"
                + "INSERT INTO Customer (Name, TaxId, Discount) VALUES ('Anna Nowak', '1112223344', 10);"
                + "INSERT INTO Customer (Name, CardNumber, CardValidUntil, Discount) VALUES"
                + " ('Stary Klient', '700200', '2020-01-31', 7);"
                + "INSERT INTO Customer (Name, TaxId, CardNumber, CardValidUntil, Discount, LicensePlate) VALUES"
                + " ('Ewa Lis', '2223334455', '700300', '2099-12-31', 4, NULL), ('Adam Lis', NULL, '700400', '2099-12-31', 6,"
                + " 'GD1234');"
                + "INSERT INTO Customer (Name, TaxId, Discount, LicensePlate, QuickIndex) VALUES"
                + " ('Piotr Maj', '3334445566', 2, 'PO 7777', 1), ('Ola Maj', '3334445577', 8, 'PO7777', NULL)");
        frame = startAtSale(dir, url, Map.of("Pinpad/Loader", "stubs.PinpadLoader", "Pinpad/DllPath", dir.toString()));
    }

    @Test
    @Order(1)
    void aCustomerIsTakenByTaxIdCardPlatePinpadAndSearchWithTheCustomersDiscount() throws Exception {
        ReceiptPanel panel = newReceipt();
        customer("NIP", "5261040828");
        // One line totals 20.00 before discount, so 5% gives 19.00; likewise 3% gives 19.40, 10%
        // gives 18.00 and 8% gives 18.40 below. The lambda returns null to keep `await` polling.
        await("5% off", () -> panel.getReceipt().getTotal().format(2).equals("19.00") ? true : null);
        assertEquals("Klient: Firma Kowalski, rabat 5.00%, punkty 0", onEdt(() -> customerLine()));
        payInCash(frame, "19.00");
        // Checks that the paid receipt PA/1 was stored with the customer's id, not just shown on
        // screen.
        assertEquals("Firma Kowalski", DbUtil.querySingle(TestDb.open(url), "SELECT c.Name FROM Receipt r JOIN Customer c"
                + " ON c.CustomerId = r.CustomerId WHERE r.DocNr = 'PA/1'", DbUtil.newParams(), null, true).getString("Name"));

        assertEquals("19.00", total(() -> customer("Karta klienta", "700100")));
        // The typed plate differs from KR1111 in case and spacing, yet Jan Nowak's 3% is expected.
        assertEquals("19.40", total(() -> customer("Numer rejestracyjny", "kr 1111")));
        assertEquals("18.00", total(() -> {
            customer("Wyszukaj klienta", "nowak");
            enter(optionPane(dialog("Wybór klienta", true)), "1. Anna Nowak (1112223344)");
        }));
        // Plays the customer at the pinpad. It waits until the stub has written its display file,
        // then types the card number into the keys file the stub reads.
        Thread customer = new Thread(() -> {
            try {
                while (!Files.exists(dir.resolve("pinpad-display.txt"))) {
                    Thread.sleep(50);
                }
                Files.writeString(dir.resolve("pinpad-keys.txt"), "700100\n", StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        customer.start();
        assertEquals("19.00", total(() -> {
            click(frame.getContentPane(), "Klient");
            enter(optionPane(dialog("Klient", true)), "Karta z pinpada");
        }));
    }

    @Test
    @Order(2)
    void aCustomerOnceSetStaysAndAnExpiredCardIsRefused() throws Exception {
        ReceiptPanel panel = newReceipt();
        customer("Karta klienta", "700200");
        // The expired card must be refused with this message, and the receipt stays without a
        // customer, so a valid card can still be set next.
        JOptionPane expired = optionPane(dialog("Klient", true));
        assertEquals("Karta klienta 700200 straciła ważność", expired.getMessage());
        answer(expired, JOptionPane.OK_OPTION);
        customer("Karta klienta", "700100");
        await("the card's customer", () -> customerLine().startsWith("Klient: 700100") ? true : null);
        // A second customer on a receipt that already has one must be refused even after choosing
        // from the list.
        customer("NIP", "1112223344");
        enter(optionPane(dialog("Wybór klienta", true)), "1. Anna Nowak (1112223344)");
        JOptionPane refused = optionPane(dialog("Klient", true));
        assertTrue(String.valueOf(refused.getMessage()).startsWith("Przypisanie klienta do paragonu nie może być"),
                String.valueOf(refused.getMessage()));
        answer(refused, JOptionPane.OK_OPTION);
        onEdt(() -> {
            // Closed on the EDT so that the next test's `newReceipt` finds the one new tab at
            // index 0.
            panel.close(true);
            return null;
        });
    }

    @Test
    @Order(3)
    void aSecondCustomerByTaxIdOrPlateIsRefusedAsByCard() throws Exception {
        ReceiptPanel panel = newReceipt();
        customer("NIP", "2223334455");
        await("the first customer", () -> customerLine().startsWith("Klient: Ewa Lis, rabat 4.00%") ? true : null);
        // This plate belongs to Adam Lis, not to the Ewa Lis already set, so the refusal is
        // expected and the name stays unchanged.
        customer("Numer rejestracyjny", "GD 1234");
        JOptionPane refused = optionPane(dialog("Klient", true));
        assertTrue(String.valueOf(refused.getMessage()).startsWith("Przypisanie klienta do paragonu nie może być"),
                String.valueOf(refused.getMessage()));
        answer(refused, JOptionPane.OK_OPTION);
        assertEquals("Ewa Lis", panel.getReceipt().getCustomer().getName());
        onEdt(() -> {
            panel.close(true);
            return null;
        });
    }

    @Test
    @Order(4)
    void aQuickIndexWhosePlateHasSeveralCustomersAsksWhichOne() throws Exception {
        assertEquals("18.40", total(() -> {
            ReceiptCustomer selection = ((ReceiptPanel) frame.getDocumentTabs().getView(0)).getCustomer();
            // Invoked later because choosing by quick index opens a modal choice dialog, which
            // would block this thread. Index 1 is Piotr Maj's 'PO 7777', which is expected to
            // offer Ola Maj's 'PO7777' too, whose 8% gives 18.40.
            SwingUtilities.invokeLater(() -> {
                try {
                    selection.setCustomerByIndex(1);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            enter(optionPane(dialog("Wybór klienta", true)), "1. Ola Maj (3334445577)");
        }));
    }

    /**
     * Unlike `Runnable`, lets a step throw the checked exceptions of the UI helpers.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** The total of a new receipt of one Kawa after the step; the receipt is then cancelled. */
    private String total(Step step) throws Exception {
        ReceiptPanel panel = newReceipt();
        step.run();
        // Polls until a customer is set and only then reads the total, so the discount is already
        // applied.
        String total = await("the customer", () -> panel.getCustomer().isCustomerUnset() ? null
                : panel.getReceipt().getTotal().format(2));
        onEdt(() -> {
            panel.close(true);
            return null;
        });
        // Waits for the tab to close, because `newReceipt` detects the new receipt by a tab count
        // of exactly 1.
        await("the tab closed", () -> frame.getTabCount() == 0 ? true : null);
        return total;
    }

    private ReceiptPanel newReceipt() throws Exception {
        click(frame.getContentPane(), "Nowy paragon");
        ReceiptPanel panel = await("a receipt tab", () -> frame.getTabCount() == 1 ? (ReceiptPanel) frame
                .getDocumentTabs().getView(0) : null);
        // `sell` runs on the EDT; the await then holds until the receipt has its single line.
        SwingUtilities.invokeLater(() -> panel.sell("100"));
        await("the line", () -> panel.getReceipt().getItems().size() == 1 ? true : null);
        return panel;
    }

    /**
     * The first dialog chooses how to find the customer; the second takes the number, plate or
     * search text.
     */
    private void customer(String way, String text) throws Exception {
        click(frame.getContentPane(), "Klient");
        enter(optionPane(dialog("Klient", true)), way);
        enter(optionPane(dialog("Klient - Karta stałego klienta", true)), text);
    }

    private String customerLine() {
        JLabel line = find(frame.getContentPane(), JLabel.class, l -> l.getText().startsWith("Klient:"));
        // An empty string when no customer label is shown, so `startsWith` checks simply keep
        // polling.
        return line == null ? "" : line.getText();
    }
}
