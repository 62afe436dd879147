package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Invoices to receipts as a manager issues them from Kontrola: to a receipt picked from the list,
 * to several, to lines picked by hand; printed again and changed; with the rules of the days to
 * pay, the amount paid at the till and the receipt already invoiced.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InvoiceTest {

    @TempDir
    static Path dir;

    private String url;
    private Path printer;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1", "MANAGER,INVOICE_FOR_RECEIPT,RECIPIENT_EDIT,PAYER_CHANGE");
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('100', 'Mleko', 4.00, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Karta', 1, 0, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Przelew', 3, 0, 1);"
                + "INSERT INTO DocNumbering VALUES ('INVOICE_FOR_CUSTUMER', 'FP/{COUNTER}/{YYYY}');"
                + "INSERT INTO DocumentSettings VALUES ('INVOICE_FOR_CUSTUMER', 'Dostawa;Odbiór osobisty', 1);"
                + "INSERT INTO Customer (Name, TaxId, Street, PostCode, City, PaymentDays) VALUES ('Firma A',"
                + " '1234563218', 'Polna 1', '00-001', 'Warszawa', 14);"
                + receipt(1, "PA/1", 2, 3) + receipt(2, "PA/2", 1, 1) + receipt(3, "PA/3", 3, 3),
                DbUtil.newParams(), "", true);
        // PA/3 is paid 7.00 by transfer and 5.00 by card
        DbUtil.execute(TestDb.open(url), "UPDATE ReceiptPayment SET Value = 7, ValueInCurrency = 7 WHERE ReceiptId = 3;"
                + "INSERT INTO ReceiptPayment VALUES (1, 3, 1, 2, 5, 5, 0, 0, '')", DbUtil.newParams(), "", true);
        printer = dir.resolve("printer.txt");
        frame = Ui.start(dir, url, Map.of("Printers/OutputFile", printer.toString()));
        logInAtStart("kier", "1");
    }

    /** A receipt of the quantity of Mleko at 4.00, paid in full with the payment form of the id. */
    private static String receipt(int id, String number, int quantity, int form) {
        int total = 4 * quantity;
        return "INSERT INTO Receipt (PosId, Type, IsPending, DocNr, OperationDate, TotalBrutto, StoreId) VALUES (1, 1, 0, '"
                + number + "', CURRENT_TIMESTAMP, " + total + ", 1);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Ordinal, VatRate, Quantity, Barcode, TotalBrutto)"
                + " VALUES (1, " + id + ", 1, 0, 23, " + quantity + ", '100', " + total + ");"
                + "INSERT INTO DocItemExt (PosId, ReceiptId, ReceiptItemId, RetailPriceBrutto) VALUES (1, " + id + ", " + id
                + ", 4.00);"
                + "INSERT INTO ReceiptPayment VALUES (1, " + id + ", 1, " + form + ", " + total + ", " + total + ", 0, 0, '');";
    }

    @Test
    @Order(1)
    void anInvoiceToAReceiptIsNumberedStoredAndPrinted() throws Exception {
        JDialog panel = openInvoice();
        pickReceipts(panel, "Wybierz paragon", "PA/1");
        await("the receipt on the invoice", () -> find(panel, JTextField.class, f -> "PA/1".equals(f.getText())));

        click(panel, "Wybierz odbiorce");
        JDialog nip = dialog("Wprowadź NIP", false);
        type(nip, "123-456-32-18");
        click(nip, "Zatwierdź");
        await("the recipient", () -> find(panel, JTextField.class, f -> "14".equals(f.getText())));

        click(panel, "Komentarz button");
        choose(dialog("Komentarz", true), "Dostawa");
        click(panel, "Zapisz");
        JOptionPane question = optionPane(dialog("", true));
        assertTrue(((String) question.getMessage()).endsWith("PA/1 ?"));
        answer(question, JOptionPane.YES_OPTION);
        JOptionPane done = optionPane(dialog("", true));
        assertEquals("Faktura zostala wystawiona i wydrukowana", done.getMessage());
        answer(done, JOptionPane.OK_OPTION);
        gone(panel);

        String number = "FP/1/" + LocalDate.now().getYear();
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt r JOIN InvoiceData d ON d.PosId = r.PosId AND"
                + " d.ReceiptId = r.ReceiptId JOIN ReceiptToReceipt l ON l.PosId = r.PosId AND l.ReceiptId = r.ReceiptId"
                + " WHERE r.Type = 9 AND r.DocNr = '" + number + "' AND l.ReceiptId2 = 1 AND d.Comment = 'Dostawa' AND"
                + " CAST(d.PaymentToDate AS DATE) = DATEADD('DAY', 14, CURRENT_DATE) AND r.TotalBrutto = 8"));
        String printed = Files.readString(printer);
        assertTrue(printed.contains("FAKTURA VAT DO PARAGONU nr " + number), printed);
        assertTrue(printed.contains("Nabywca: Firma A, Polna 1, 00-001 Warszawa, NIP: 1234563218"), printed);
        assertTrue(printed.contains("1. Mleko  2 x 4.00 = 8.00  23%"), printed);
    }

    // --- helpers ---

    private JDialog openInvoice() throws Exception {
        menu(frame, "Kontrola", "Faktura do paragonu");
        return dialog("Faktura do paragonu", false);
    }

    /** Picks the receipts of the numbers in the receipt dialog of the key and takes the options. */
    private void pickReceipts(JDialog panel, String key, String... numbers) throws Exception {
        click(panel, key);
        JDialog receipts = dialog(key.equals("Wybierz paragon") ? "Wybierz paragon" : "Wybór wielu paragonów", false);
        JTable table = await("the receipts", () -> find(receipts, JTable.class, t -> t.getRowCount() > 0));
        onEdt(() -> {
            table.clearSelection();
            for (int row = 0; row < table.getRowCount(); row++) {
                for (String number : numbers) {
                    if (number.equals(table.getValueAt(row, 0))) {
                        table.addRowSelectionInterval(row, row);
                    }
                }
            }
            return null;
        });
        click(receipts, "Zatwierdź");
        JDialog options = dialog("Opcje faktury", false);
        click(options, "Zatwierdź");
        gone(options);
    }

    private static void type(JDialog dialog, String text) throws Exception {
        onEdt(() -> {
            find(dialog, JTextField.class, f -> true).setText(text);
            return null;
        });
    }

    private static void choose(JDialog question, Object value) throws Exception {
        JOptionPane pane = optionPane(question);
        onEdt(() -> {
            pane.setInputValue(value);
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    private int count(String sql) throws Exception {
        return DbUtil.querySingle(TestDb.open(url), sql, DbUtil.newParams(), null, true).getInt("N");
    }
}
