/*
 * Drives the invoice-to-receipt work of a manager through the Swing frame, then checks the rows it
 * stores with count queries and the text written to the printer file. start() seeds one manager
 * with the invoice permissions, two customers, an 'FP/{COUNTER}/{YYYY}' numbering pattern, two
 * comment choices and the receipts PA/1, PA/2 and PA/3. The ordered tests share that database and
 * frame, so later tests rest on earlier ones: test 2 is refused PA/1 because test 1 invoiced it,
 * and test 4 reprints the FP/1 invoice test 1 stored. Helpers pick table rows by cell value, type
 * into fields and answer JOptionPanes on the event thread through onEdt.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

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

/**
 * Invoices to receipts as a manager issues them from Kontrola: to a receipt picked from the list,
 * to several, to lines picked by hand; printed again and changed; with the rules of the days to
 * pay, the amount paid at the till and the receipt already invoiced.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InvoiceTest extends InvoiceFixture {

    @BeforeAll
    void start() throws Exception {
        // PA/3 is paid 7.00 by transfer and 5.00 by card
        start("kier", "MANAGER,INVOICE_FOR_RECEIPT,RECIPIENT_EDIT,PAYER_CHANGE,CHANGE_PAYMENT_ANY_RECEIPT",
                "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Karta', 1, 0, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Przelew', 3, 0, 1);"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1);"
                + "INSERT INTO DocNumbering VALUES ('INVOICE_FOR_CUSTUMER', 'FP/{COUNTER}/{YYYY}');"
                + "INSERT INTO DocumentSettings VALUES ('INVOICE_FOR_CUSTUMER', 'Dostawa;Odbiór osobisty', 1);"
                + "INSERT INTO Customer (Name, TaxId, Street, PostCode, City, PaymentDays) VALUES ('Firma A',"
                + " '1234563218', 'Polna 1', '00-001', 'Warszawa', 14);"
                + "INSERT INTO Customer (Name, TaxId, Street, PostCode, City, PaymentDays) VALUES ('Firma B', '', 'Leśna 2',"
                + " '30-002', 'Kraków', 7);"
                + receipt(1, "PA/1", 2, 3) + receipt(2, "PA/2", 1, 1) + receipt(3, "PA/3", 3, 3)
                + "UPDATE ReceiptPayment SET Value = 7, ValueInCurrency = 7 WHERE ReceiptId = 3;"
                + "INSERT INTO ReceiptPayment VALUES (1, 3, 1, 2, 5, 5, 0, 0, '')", Map.of());
    }

    /** A receipt of the quantity of Mleko at 4.00, paid in full with the payment form of the id. */
    private static String receipt(int id, String number, int quantity, int form) {
        // The price is fixed at 4.00, so quantity 3 gives 12. The same total goes into the
        // receipt, the item, the corrected retail total and the payment, so each receipt is paid
        // in full.
        int total = 4 * quantity;
        // No ReceiptId is given for the Receipt row, so the id passed here for the item, extension
        // and payment rows must be the one the database assigns; start() builds the receipts as 1,
        // 2, 3 in that order.
        return "INSERT INTO Receipt (PosId, Type, IsPending, DocNr, OperationDate, TotalBrutto, StoreId) VALUES (1, 1, 0, '"
                + number + "', CURRENT_TIMESTAMP, " + total + ", 1);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Ordinal, VatRate, Quantity, Barcode, TotalBrutto)"
                + " VALUES (1, " + id + ", 1, 0, 23, " + quantity + ", '100', " + total + ");"
                + "INSERT INTO DocItemExt (PosId, ReceiptId, ReceiptItemId, RetailPriceBrutto, CorrectedTotalRetailBrutto)"
                + " VALUES (1, " + id + ", " + id + ", 4.00, " + total + ");"
                + "INSERT INTO ReceiptPayment VALUES (1, " + id + ", 1, " + form + ", " + total + ", " + total + ", 0, 0, '');";
    }

    @Test
    @Order(1)
    void anInvoiceToAReceiptIsNumberedStoredAndPrinted() throws Exception {
        // Opens the single-receipt form from the Kontrola menu.
        JDialog panel = openInvoice();
        // Picking PA/1 also confirms the options dialog that follows the choice.
        pickReceipts(panel, "Wybierz paragon", "PA/1");
        await("the receipt on the invoice", () -> find(panel, JTextField.class, f -> "PA/1".equals(f.getText())));

        // The tax id is typed with dashes, yet it must match Firma A's '1234563218'. A field
        // showing 14, Firma A's PaymentDays, proves the recipient was taken.
        click(panel, "Wybierz odbiorce");
        JDialog nip = dialog("Wprowadź NIP", false);
        type(nip, "123-456-32-18");
        click(nip, "Zatwierdź");
        await("the recipient", () -> find(panel, JTextField.class, f -> "14".equals(f.getText())));

        click(panel, "Komentarz button");
        // Choosing a comment from the DocumentSettings list is needed before saving; test 2 shows
        // that saving without one is refused.
        choose(dialog("Komentarz", true), "Dostawa");
        click(panel, "Zapisz");
        // The save question ends with the receipt's number; YES stores the invoice and prints it.
        JOptionPane question = optionPane(dialog("", true));
        assertTrue(((String) question.getMessage()).endsWith("PA/1 ?"));
        answer(question, JOptionPane.YES_OPTION);
        JOptionPane done = optionPane(dialog("", true));
        assertEquals("Faktura zostala wystawiona i wydrukowana", done.getMessage());
        answer(done, JOptionPane.OK_OPTION);
        gone(panel);

        // The first counter value under the pattern gives FP/1/ followed by the current year.
        String number = "FP/1/" + LocalDate.now().getYear();
        // One joined row must exist: the stored invoice, its invoice data and its link to receipt
        // 1. It must carry the comment, a date to pay 14 days ahead (Firma A's days) and 8 as the
        // total, PA/1's 2 × 4.00.
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt r JOIN InvoiceData d ON d.PosId = r.PosId AND"
                + " d.ReceiptId = r.ReceiptId JOIN ReceiptToReceipt l ON l.PosId = r.PosId AND l.ReceiptId = r.ReceiptId"
                + " WHERE r.Type = 9 AND r.DocNr = '" + number + "' AND l.ReceiptId2 = 1 AND d.Comment = 'Dostawa' AND"
                + " CAST(d.PaymentToDate AS DATE) = DATEADD('DAY', 14, CURRENT_DATE) AND r.TotalBrutto = 8"));
        // The printer file is read whole; each assertion shows its content when it fails.
        String printed = Files.readString(printer);
        assertTrue(printed.contains("FAKTURA VAT DO PARAGONU nr " + number), printed);
        assertTrue(printed.contains("Nabywca: Firma A, Polna 1, 00-001 Warszawa, NIP: 1234563218"), printed);
        assertTrue(printed.contains("1. Mleko  2 x 4.00 = 8.00  23%"), printed);
    }

    @Test
    @Order(2)
    void theDaysThePaidAmountTheTaxIdAndAnInvoicedReceiptAreChecked() throws Exception {
        // Each step below raises one rule of the form and answers it before going on.
        JDialog panel = openInvoice();
        // PA/1 has its invoice: refused, and the lines picked by hand are offered instead
        click(panel, "Wybierz paragon");
        // PA/1 is selected by hand here rather than through pickReceipts, because no options
        // dialog follows a refusal.
        JDialog receipts = dialog("Wybierz paragon", false);
        select(receipts, "PA/1");
        click(receipts, "Zatwierdź");
        JOptionPane refused = optionPane(dialog("Nie zostal wybrany paragon", true));
        assertEquals("Do tego paragonu juz zostala wystawiona faktura: PA/1 - FP/1/" + LocalDate.now().getYear(),
                refused.getMessage());
        answer(refused, JOptionPane.OK_OPTION);
        // After the refusal the hand-picked lines editor opens; Zakończ closes it with no lines so
        // PA/3 can be picked.
        click(dialog("Edycja pozycji", false), "Zakończ");
        pickReceipts(panel, "Wybierz paragon", "PA/3");

        // a wrong tax id of the payer is asked about, and NO leaves the payer unchosen
        click(panel, "Wybierz płatnika");
        JDialog nip = dialog("Wprowadź NIP", false);
        // This tax id differs from Firma A's only in the last digit, and the form reports it as
        // wrong.
        type(nip, "1234563219");
        click(nip, "Zatwierdź");
        answer(optionPane(dialog("Błędny numer NIP", true)), JOptionPane.NO_OPTION);

        click(panel, "Wybierz odbiorce");
        JDialog recipient = dialog("Wprowadź NIP", false);
        type(recipient, "1234563218");
        click(recipient, "Zatwierdź");
        await("the recipient", () -> find(panel, javax.swing.JTextArea.class, a -> a.getText().startsWith("Firma A")));
        // PA/3 was paid 5.00 by card and 7.00 by transfer: the transfer asks the days and the cash
        onEdt(() -> {
            // The payment-form combo is the only one with two entries, one for each payment on
            // PA/3; index 1 is the second form.
            find(panel, javax.swing.JComboBox.class, c -> c.getItemCount() == 2).setSelectedIndex(1);
            return null;
        });
        // The paid-at-the-till field must show 5.00 and become enabled once that form is chosen.
        JTextField paid = await("the cash paid", () -> find(panel, JTextField.class, f -> "5.00".equals(f.getText())
                && f.isEnabled()));
        click(panel, "Ilosc dni");
        // 1000 days is refused with an error, after which the days question comes back; 30 is then
        // accepted.
        choose(dialog("Termin platnosci ilosc dni", true), "1000");
        answer(optionPane(dialog("Blad przy okreslaniu ilosci dni", true)), JOptionPane.OK_OPTION);
        choose(dialog("Termin platnosci ilosc dni", true), "30");
        await("30 days", () -> find(panel, JTextField.class, f -> "30".equals(f.getText())));

        // Saving before a comment is chosen gives the 'Blad' message.
        click(panel, "Zapisz");
        answer(optionPane(dialog("Blad", true)), JOptionPane.OK_OPTION);
        click(panel, "Komentarz button");
        choose(dialog("Komentarz", true), "Odbiór osobisty");
        // Neither 4 nor 13 is accepted as the amount paid at the till. The message says 'mniejsza'
        // (smaller) for the first and 'większa' (larger) for the second.
        for (String[] wrong : new String[][] {{"4", "mniejsza"}, {"13", "większa"}}) {
            setText(paid, wrong[0]);
            click(panel, "Zapisz");
            JOptionPane limit = optionPane(dialog("Nieprawidłowa wartość w polu zapłacono w kasie", true));
            assertTrue(((String) limit.getMessage()).contains(wrong[1]));
            answer(limit, JOptionPane.OK_OPTION);
        }
        // 6 lies between the refused values and is stored as PaidInCash.
        setText(paid, "6");
        click(panel, "Zapisz");
        answer(optionPane(dialog("", true)), JOptionPane.YES_OPTION);
        answer(optionPane(dialog("", true)), JOptionPane.OK_OPTION);
        gone(panel);
        // The payer was left unchosen by the NO answer, so it must equal the recipient (TaxPayerId
        // = CustomerId). The total is PA/3's 12 and the date to pay is 30 days ahead.
        assertEquals(1, count("SELECT COUNT(*) AS N FROM InvoiceData d JOIN Receipt r ON r.PosId = d.PosId AND r.ReceiptId"
                + " = d.ReceiptId WHERE d.PaidInCash = 6 AND CAST(d.PaymentToDate AS DATE) = DATEADD('DAY', 30,"
                + " CURRENT_DATE) AND r.TotalBrutto = 12 AND r.TaxPayerId = r.CustomerId"));
    }

    @Test
    @Order(3)
    void anInvoiceForSeveralReceiptsTakesTheReceiptsHandedOverAndLinesPickedByHand() throws Exception {
        // Gives customer 1 to receipts 1 and 2, so they are listed once that recipient is chosen
        // in the several-receipts window.
        DbUtil.execute(TestDb.open(url), "UPDATE Receipt SET CustomerId = 1 WHERE ReceiptId IN (1, 2)", DbUtil.newParams(),
                "", true);
        click(frame.getContentPane(), "Faktura do wielu paragonów");
        JDialog window = dialog("Faktura do wielu paragonów", false);
        click(window, "Wybierz odbiorcę");
        JDialog search = dialog("Wybierz kontrahenta", false);
        select(search, "Firma A");
        click(search, "Wybierz");
        await("the recipient", () -> find(window, javax.swing.JTextArea.class, a -> a.getText().startsWith("Firma A")));
        // Confirming the recipient closes this window and opens the list of that customer's
        // receipts.
        click(window, "Zatwierdź");
        gone(window);

        JDialog list = dialog("Paragony do faktury", false);
        select(list, "PA/1", "PA/2");
        click(list, "Wystaw fakturę");
        // PA/1 already has its invoice, so the question names its FP/1/ number. The count at the
        // end shows the invoice without PA/1 after NO.
        JOptionPane duplicate = optionPane(dialog("Pytanie", true));
        assertTrue(((String) duplicate.getMessage()).contains("FP/1/"));
        answer(duplicate, JOptionPane.NO_OPTION);
        JDialog panel = dialog("Faktura do paragonu", false);
        await("the recipient", () -> find(panel, javax.swing.JTextArea.class, a -> a.getText().startsWith("Firma A")));

        click(panel, "Wybierz paragon");
        // Cancelling the receipt choice opens the hand-picked lines editor instead.
        click(dialog("Wybierz paragon", false), "Anuluj");
        JDialog items = dialog("Edycja pozycji", false);
        // The editor's text fields are gathered in collect's order; the first takes the quantity
        // (2) and the second the barcode (100).
        JTextField[] fields = onEdt(() -> {
            java.util.List<JTextField> found = new java.util.ArrayList<>();
            collect(items, JTextField.class, found);
            return found.toArray(new JTextField[0]);
        });
        setText(fields[0], "2");
        setText(fields[1], "100");
        click(items, "Dodaj");
        await("the line picked", () -> find(items, JTable.class, t -> t.getRowCount() == 1));
        click(items, "Zakończ");
        // 12.00 is PA/2's 4.00 plus the hand-picked 2 × 4.00 of barcode 100.
        await("the amount", () -> find(panel, JTextField.class, f -> "12.00".equals(f.getText())));
        click(panel, "Komentarz button");
        choose(dialog("Komentarz", true), "Dostawa");
        click(panel, "Zapisz");
        answer(optionPane(dialog("", true)), JOptionPane.YES_OPTION);
        answer(optionPane(dialog("", true)), JOptionPane.OK_OPTION);
        gone(panel);
        // Two lines must make up the new invoice for customer 1, totalling 12 and linked to
        // receipt 2.
        assertEquals(2, count("SELECT COUNT(*) AS N FROM ReceiptItem i JOIN Receipt r ON r.PosId = i.PosId AND"
                + " r.ReceiptId = i.ReceiptId JOIN ReceiptToReceipt l ON l.PosId = r.PosId AND l.ReceiptId = r.ReceiptId"
                + " WHERE r.Type = 9 AND r.CustomerId = 1 AND r.TotalBrutto = 12 AND l.ReceiptId2 = 2"));
    }

    @Test
    @Order(4)
    void aStoredInvoiceIsPrintedAgainAsADuplicateOrChangedAndSavedAgain() throws Exception {
        // The number test 1 stored.
        String number = "FP/1/" + LocalDate.now().getYear();
        click(frame.getContentPane(), "Ponowny wydruk faktury");
        choose(dialog("Ponowny wydruk", true), number);
        // YES prints the invoice again as a duplicate, with no changes.
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        // Polls the printer file until the duplicate's header appears; null keeps await waiting.
        await("the duplicate", () -> Files.readString(printer).contains("nr " + number + " DUPLIKAT") ? true : null);

        // The frame call is queued with invokeLater rather than run by onEdt, because it opens
        // dialogs. The test thread must stay free to answer them.
        SwingUtilities.invokeLater(() -> frame.addReceiptsToInvoice(PosCacheFactory.getInstance().emptyId(), stored(1)));
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        // The panel title carries the invoice's number, which the reprint keeps.
        JDialog panel = dialog("Ponowny wydruk faktury do paragonu [" + number + "]", false);
        click(panel, "Edycja danych klienta");
        JDialog search = dialog("Wybierz kontrahenta", false);
        select(search, "Firma B");
        click(search, "Wybierz");
        // Printing the changed invoice saves the new recipient with it.
        click(panel, "Wydrukuj");
        JOptionPane saved = optionPane(dialog("", true));
        assertEquals("Faktura zostala wydrukowana", saved.getMessage());
        answer(saved, JOptionPane.OK_OPTION);
        gone(panel);
        // paid by transfer: the new recipient's days to pay; the invoice keeps its number and takes none
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt r JOIN InvoiceData d ON d.PosId = r.PosId AND d.ReceiptId ="
                + " r.ReceiptId WHERE r.ReceiptId = 4 AND r.CustomerId = 2 AND r.DocNr = '" + number
                + "' AND CAST(d.PaymentToDate AS DATE) = DATEADD('DAY', 7, CURRENT_DATE)"));
        // Invoices were numbered in tests 1, 2 and 3, so the counter stands at 3; the changed
        // reprint must not raise it.
        assertEquals(3, count("SELECT Counter AS N FROM DocCounter WHERE DocType = 9"));
    }

    @Test
    @Order(5)
    void theReceiptOfAChangeOfPaymentIsPickedInTheInvoiceForm() throws Exception {
        // Opens the payment change from the frame; the receipt is picked in the same kind of
        // receipt form the invoice uses.
        click(frame.getContentPane(), "Zmiana płatności dla paragonu");
        JDialog form = dialog("Wybierz paragon", false);
        // PA/9 does not exist, and the message for it must be dismissed before another number is
        // typed.
        type(form, "PA/9");
        click(form, "Zatwierdź");
        answer(optionPane(dialog("Wybierz paragon", true)), JOptionPane.OK_OPTION);
        type(form, "PA/2");
        click(form, "Zatwierdź");
        // The payment window's title shows PA/2's 4.00; cancelling it closes the receipt form as
        // well.
        click(dialog("Płatność - do zapłaty 4.00", false), "Anuluj");
        gone(form);
    }

    @Test
    @Order(6)
    void aPayerFilledFromTheRecipientFollowsAnotherRecipientAndAChosenOneStays() {
        PosCache ids = PosCacheFactory.getInstance();
        // Runs without the UI. It checks that a payer filled in from the recipient follows a later
        // recipient, while a payer set by hand is kept.
        Invoice invoice = new Invoice(new String[0], false);
        invoice.setCustomer(Contractor.findById(ids.fromInt(1)));
        // The payer was only filled from customer 1, so it moves to customer 2, Firma B.
        invoice.setCustomer(Contractor.findById(ids.fromInt(2)));
        assertEquals("Firma B", invoice.getPayer().getRecord().getName());
        // Set explicitly, the payer no longer follows a change of recipient back to customer 1.
        invoice.getPayer().setRecord(Contractor.findById(ids.fromInt(2)));
        invoice.setCustomer(Contractor.findById(ids.fromInt(1)));
        assertEquals("Firma B", invoice.getPayer().getRecord().getName());
    }

    // --- helpers ---

    private static StoredReceipt stored(int id) {
        // Loads receipt id on POS 1 through the application's own database session.
        return StoredReceipt.load(PosCacheFactory.getInstance().fromParts(1, id),
                pl.com.galnolix.pcpos7.application.main.MainApplication.getDatabase().getSession());
    }

    private JDialog openInvoice() throws Exception {
        menu(frame, "Kontrola", "Faktura do paragonu");
        return dialog("Faktura do paragonu", false);
    }

    /** Picks the receipts of the numbers in the receipt dialog of the key and takes the options. */
    private void pickReceipts(JDialog panel, String key, String... numbers) throws Exception {
        click(panel, key);
        // The single-receipt key opens 'Wybierz paragon'; any other key opens the dialog for
        // several receipts.
        JDialog receipts = dialog(key.equals("Wybierz paragon") ? "Wybierz paragon" : "Wybór wielu paragonów", false);
        select(receipts, numbers);
        click(receipts, "Zatwierdź");
        JDialog options = dialog("Opcje faktury", false);
        // Every receipt choice is followed by an options dialog that must be confirmed before the
        // form takes the receipt.
        click(options, "Zatwierdź");
        gone(options);
    }

    private static void select(JDialog receipts, String... numbers) throws Exception {
        // Waits until the table has rows, since it may fill after the dialog shows.
        JTable table = await("the receipts", () -> find(receipts, JTable.class, t -> t.getRowCount() > 0));
        onEdt(() -> {
            // Clears first, so only the listed numbers end up selected.
            table.clearSelection();
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    // A row is selected when any of its cells equals one of the numbers; a row
                    // matching in several cells re-adds the same one-row interval.
                    if (List.of(numbers).contains(table.getValueAt(row, column))) {
                        table.addRowSelectionInterval(row, row);
                    }
                }
            }
            return null;
        });
    }

    private static void setText(JTextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    private static void type(JDialog dialog, String text) throws Exception {
        onEdt(() -> {
            // Types into the first text field found in the dialog.
            find(dialog, JTextField.class, f -> true).setText(text);
            return null;
        });
    }

    private static void choose(JDialog question, Object value) throws Exception {
        JOptionPane pane = optionPane(question);
        onEdt(() -> {
            // The input value is set before the value, because setting the value ends the option
            // pane's dialog and the code waiting on it then reads the input.
            pane.setInputValue(value);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

}
