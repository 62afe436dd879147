/*
 * Drives the point-of-sale window through the VAT invoice flow and checks the database rows, the
 * printed text and the shift takings that result. The @BeforeAll start seeds one PLN currency, the
 * FV numbering, two customers, an open shift and three prior documents, and turns on the VAT check
 * and the choice of printout. The tests share one instance and run in @Order, so state carries
 * over: test 1 must issue FV/1 for test 4 to expect FV/2, and every test leaves no receipt tab
 * open for the next newReceipt. The helpers issue, newReceipt and taxId each end by waiting for a
 * dialog to close or a line to appear.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Files;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The VAT invoice a cashier issues instead of the open receipt (its payer's VAT status checked,
 * paid in cash, printed as the operator chooses), the receipt given back when it is left, and the
 * correction of an invoice printed again in its A4 layout.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VatInvoiceTest extends InvoiceFixture {

    @BeforeAll
    void start() throws Exception {
        // The receipts get ids 1, 2 and 3 in insert order, which the ReceiptItem and
        // ReceiptToReceipt rows rely on: the Mleko line at 4.00 belongs to ZW/1, and FK/3 is tied
        // to FP/7. Firma A has VatStatus 1 and Firma C has 0, which is what test 2 and test 4 use.
        start("kasa", "CASHIER,RECIPIENT_CHANGE,PAYER_CHANGE",
                "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO DocNumbering VALUES ('INVOICE_VAT', 'FV/{COUNTER}');"
                + "INSERT INTO Konfig (Sekcja, Klucz, Wartosc) VALUES ('Sklep', 'Nazwa', 'Sklep Pod Lipą');"
                + "INSERT INTO Customer (Name, TaxId, VatStatus) VALUES ('Firma A', '1234563218', 1);"
                + "INSERT INTO Customer (Name, TaxId, VatStatus) VALUES ('Firma C', '5260250274', 0);"
                + "INSERT INTO CashierShift (PosNumber, OperatorId, OpenTime, OpenCash) VALUES (1, 1, CURRENT_TIMESTAMP, 100);"
                // the invoice FP/7 of Firma A, and its correction ZW/1: one Mleko taken back
                + "INSERT INTO Receipt (PosId, Type, DocNr, OperationDate, CustomerId, StoreId) VALUES (1, 9, 'FP/7',"
                + " CURRENT_TIMESTAMP, 1, 1);"
                + "INSERT INTO Receipt (PosId, Type, DocNr, OperationDate, CustomerId, StoreId) VALUES (1, 8, 'ZW/1',"
                + " CURRENT_TIMESTAMP, 1, 1);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Ordinal, VatRate, Quantity, Barcode, SellPrice,"
                + " TotalBrutto) VALUES (1, 2, 1, 0, 23, 1, '100', 4.00, 4.00);"
                + "INSERT INTO ReceiptToReceipt VALUES (1, 2, 1, 1, 1);"
                // the refund invoice FK/3 to FP/7 that the head office keeps under its own type
                + "INSERT INTO Receipt (PosId, Type, DocNr, OperationDate, CustomerId, StoreId) VALUES (1, 12, 'FK/3',"
                + " CURRENT_TIMESTAMP, 1, 1);"
                + "INSERT INTO ReceiptToReceipt VALUES (1, 3, 1, 1, 9)",
                Map.of("Invoice/VatCheck", "YES", "Invoice/PrintTypeChoice", "true"));
        // Every test clicks "Nowy paragon" first, so it must be present before any test starts.
        await("the sale's keys", () -> button(frame.getContentPane(), "Nowy paragon"));
    }

    @Test
    @Order(1)
    void aVatInvoiceIsIssuedInsteadOfTheReceiptPaidAndPrinted() throws Exception {
        ReceiptPanel panel = newReceipt("2");
        click(frame.getContentPane(), "Faktura VAT");
        // Opening the invoice dialog also brings up the NIP prompt, which taxId answers at once.
        JDialog invoice = dialog("Faktura do paragonu", false);
        taxId("1234563218");
        await("the recipient", () -> find(invoice, JTextArea.class, a -> a.getText().startsWith("Firma A")));

        click(invoice, "Wybierz płatnika");
        taxId("1234563218");
        await("the payer", () -> {
            java.util.List<JTextArea> areas = new java.util.ArrayList<>();
            collect(invoice, JTextArea.class, areas);
            // The second text area holds the payer; the first is the recipient. As in the other
            // waits, null means not yet.
            return areas.get(1).getText().startsWith("Firma A") ? true : null;
        });

        // Two Mleko at 4.00 give 8.00 due, which is checked in the payment dialog's title.
        issue(invoice, "8.00", "10");
        await("the receipt's tab closed", () -> frame.getTabCount() == 0 ? true : null);

        // PaidInCash is 8, the amount due, not the 10.00 handed over.
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt r JOIN InvoiceData d ON d.PosId = r.PosId AND"
                + " d.ReceiptId = r.ReceiptId WHERE r.Type = 31 AND r.DocNr = 'FV/1' AND r.CustomerId = 1 AND"
                + " r.TaxPayerId = 1 AND d.PaymentFormId = 1 AND d.PaidInCash = 8"));
        String printed = Files.readString(printer);
        assertTrue(printed.contains("FAKTURA VAT nr FV/1  ORYGINAŁ"), printed);
        assertTrue(printed.contains("1. Usługa gastronomiczna  1 x 8.00 = 8.00  23%"), printed);
        // its payment counts in the shift's cash: 10.00 given, 2.00 change
        assertEquals(Map.of("Gotówka", Amount.valueOf(8), "Gotówka w szufladzie", Amount.valueOf(108)),
                onEdt(() -> MainApplication.getCashierContext().getCurrentShift().getTakings()));
    }

    @Test
    @Order(2)
    void aPayerThatIsNoVatPayerIsRefusedAndLeavingGivesTheReceiptBack() throws Exception {
        ReceiptPanel panel = newReceipt("1");
        click(frame.getContentPane(), "Faktura VAT");
        JDialog invoice = dialog("Faktura do paragonu", false);
        // Cancelling the NIP prompt leads to the contractor search instead of a lookup by tax id.
        click(dialog("Wprowadź NIP", false), "Anuluj");
        JDialog search = dialog("Wybierz kontrahenta", false);
        // Two rows, one for each Customer inserted in start.
        JTable table = await("the contractors", () -> find(search, JTable.class, t -> t.getRowCount() == 2));
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        click(search, "Wybierz");
        await("the recipient", () -> find(invoice, JTextArea.class, a -> a.getText().startsWith("Firma A")));
        // While the invoice dialog is open, the receipt it was made from is no longer open.
        assertEquals(false, panel.getReceipt().isOpen());

        // a payer that is no active VAT payer is refused
        click(invoice, "Wybierz płatnika");
        taxId("5260250274");
        click(invoice, "Zapisz");
        // Firma C is refused because its VatStatus is 0 and Invoice/VatCheck is on.
        JOptionPane refused = optionPane(dialog("Nie można zapisać dokumentu", true));
        assertEquals("Wybrany płatnik nie jest czynnym podatnikiem VAT.", refused.getMessage());
        answer(refused, JOptionPane.OK_OPTION);

        click(invoice, "Wyjscie");
        answer(optionPane(dialog("Uwaga", true)), JOptionPane.YES_OPTION);
        gone(invoice);
        // Leaving the dialog gives the receipt back open, with no customer and in the plain
        // receipt sale mode.
        assertTrue(onEdt(() -> panel.getReceipt().isOpen() && panel.getReceipt().getCustomerContext().isEmpty()
                && panel.getReceipt().getSaleMode() == SaleMode.JakParagon));
        // Cancelling this receipt closes its tab, so test 4's newReceipt finds exactly one tab.
        click(frame.getContentPane(), "Anuluj paragon");
        answer(optionPane(dialog("Paragon", true)), JOptionPane.YES_OPTION);
        await("the tab closed", () -> frame.getTabCount() == 0 ? true : null);
    }

    @Test
    @Order(3)
    void theCorrectionOfAnInvoiceIsPrintedAgainInItsLayout() throws Exception {
        click(frame.getContentPane(), "Ponowny wydruk faktury do zwrotu");
        JOptionPane number = optionPane(dialog("Ponowny wydruk", true));
        onEdt(() -> {
            number.setInputValue("ZW/1");
            number.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        JOptionPane done = optionPane(dialog("", true));
        assertEquals("Faktura do korekty zostala ponownie wydrukowana", done.getMessage());
        answer(done, JOptionPane.OK_OPTION);
        String printed = Files.readString(printer);
        // The A4 layout pads with a variable number of spaces, and (?s) lets .* cross line breaks.
        assertTrue(printed.matches("(?s).*Faktura VAT nr +ZW/1 +ORYGINAŁ.*"), printed);
        assertTrue(printed.contains("Nr oryg. faktury:"), printed);
        assertTrue(printed.contains("FP/7"), printed);
        // Seller and buyer share one line, the store name from Konfig first.
        assertTrue(printed.matches("(?s).*\n +Sklep Pod Lipą +Firma A\n.*"), printed);
        assertTrue(printed.contains("Mleko"), printed);
        // The total of ZW/1, its single 4.00 line, written out in words.
        assertTrue(printed.contains("cztery zł 00/100"), printed);

        // the refund invoice kept under its own type is found by its number too
        click(frame.getContentPane(), "Ponowny wydruk faktury do zwrotu");
        JDialog ask = dialog("Ponowny wydruk", true);
        JOptionPane other = optionPane(ask);
        onEdt(() -> {
            other.setInputValue("FK/3");
            other.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        // The prompt must close first; otherwise the next wait could find it again.
        gone(ask);
        // Whichever dialog appears first is taken, and its message is checked only after it is
        // answered, so a failed check leaves no modal dialog open.
        JOptionPane again = optionPane(await("the answer", () -> findDialog("", true) != null ? findDialog("", true)
                : findDialog("Ponowny wydruk", true)));
        Object told = again.getMessage();
        answer(again, JOptionPane.OK_OPTION);
        assertEquals("Faktura do korekty zostala ponownie wydrukowana", told);
        // FK/3 has type 12, not 8 like ZW/1, and is found through its link to FP/7.
        assertTrue(Files.readString(printer).matches("(?s).*Faktura VAT nr +FK/3 +ORYGINAŁ.*"));
    }

    @Test
    @Order(4)
    void anInvoiceRefusedForItsPayerIsIssuedOnceAnotherPayerIsChosen() throws Exception {
        newReceipt("1");
        click(frame.getContentPane(), "Faktura VAT");
        JDialog invoice = dialog("Faktura do paragonu", false);
        taxId("1234563218");
        click(invoice, "Wybierz płatnika");
        taxId("5260250274");
        click(invoice, "Zapisz");
        answer(optionPane(dialog("Nie można zapisać dokumentu", true)), JOptionPane.OK_OPTION);

        click(invoice, "Wybierz płatnika");
        taxId("1234563218");
        issue(invoice, "4.00", "4");
        // FV/2 shows that the refused attempt in test 2 took no number from the counter.
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt WHERE Type = 31 AND DocNr = 'FV/2' AND TaxPayerId = 1"));
    }

    // --- helpers ---

    /** Saves the invoice, pays the amount due with the cash given, prints it and sees it issued. */
    private static void issue(JDialog invoice, String due, String cash) throws Exception {
        click(invoice, "Zapisz");
        // The title holds the amount due, so this wait also checks the total.
        JDialog pay = dialog("Płatność - do zapłaty " + due, false);
        onEdt(() -> {
            // The only editable field in the payment dialog takes the cash handed over.
            find(pay, JTextField.class, f -> f.isEditable()).setText(cash);
            return null;
        });
        click(pay, "Dodaj płatność");
        // The button is enabled once the payment has been added, so clicking it earlier could find
        // it still disabled.
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
        // The print choice appears because Invoice/PrintTypeChoice is true; "Gastronomiczna" gives
        // the one-line service printout checked in test 1.
        click(dialog("Wybór wydruku", false), "Gastronomiczna");
        JOptionPane done = optionPane(dialog("", true));
        assertEquals("Faktura zostala wystawiona i wydrukowana", done.getMessage());
        answer(done, JOptionPane.OK_OPTION);
        // Waiting for the invoice dialog to close lets the caller's next checks see the saved
        // document.
        gone(invoice);
    }

    /** A new receipt of the quantity of Mleko. */
    private ReceiptPanel newReceipt(String quantity) throws Exception {
        click(frame.getContentPane(), "Nowy paragon");
        // Exactly one tab means the new receipt is the only document open, which holds only if the
        // earlier tests closed theirs.
        ReceiptPanel panel = await("a receipt tab", () -> frame.getTabCount() == 1
                ? (ReceiptPanel) frame.getDocumentTabs().getView(0) : null);
        onEdt(() -> {
            // The quantity field is the one five columns wide, and it must be filled before the
            // sale so the line takes that quantity.
            find(frame.getContentPane(), JTextField.class, f -> f.getColumns() == 5).setText(quantity);
            return null;
        });
        // The sale is queued on the event thread without waiting for it, and the wait below sees
        // the line once it is added.
        SwingUtilities.invokeLater(() -> panel.sell("100"));
        await("the line", () -> panel.getReceipt().hasItems() ? true : null);
        return panel;
    }

    /**
     * Types the tax id into the NIP prompt and confirms it.
     */
    private static void taxId(String nip) throws Exception {
        JDialog dialog = dialog("Wprowadź NIP", false);
        onEdt(() -> {
            find(dialog, JTextField.class, f -> true).setText(nip);
            return null;
        });
        click(dialog, "Zatwierdź");
        // Without this wait, a second taxId call, as in test 1, could find the prompt that is
        // closing instead of the new one.
        gone(dialog);
    }

}
