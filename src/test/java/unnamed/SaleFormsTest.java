/*
 * Drives the restaurant sale through the running frame, with one test over state built once. Setup
 * creates a cashier, a 23% product at 12.00, a customer with card K1, and stores a customer order
 * of two soups. The test opens table 3 with a description and the card, then closes that receipt
 * and checks the database and the printer file. It realises order ZO/1 into a 24.00 receipt, then
 * opens a second receipt and checks that reopening the table lands only on the first. Tab indexes
 * 0 and 1 are assumed throughout, so each step expects the tab count the previous one left.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The restaurant's sale ([Application] RestaurantView, Gastro) on a station that works offline
 * (a synchronised database): a table's receipt with its description, a customer's order realised.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SaleFormsTest {

    /**
     * Shared by the whole class: the printer output file is resolved here, both in the settings
     * and where the printed text is read back.
     */
    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        // A fresh database for the class, so the order saved below is the first numbered from its
        // pattern and can be asked for later as ZO/1.
        url = TestDb.newUrl();
        addOperator(url, "kasa", "Jan", "Kowal", "1", "CASHIER");
        DbSession db = TestDb.open(url);
        DbUtil.execute(db, "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('100', 'Zupa', 12.00, 1, 1);"
                + "INSERT INTO Customer (Name, CardNumber) VALUES ('Firma', 'K1')", DbUtil.newParams(), "", false);
        // Restaurant view, full gastro and the synchronised database mode choose the table and
        // order forms. The printer writes into printer.txt, which the test reads back.
        frame = Ui.start(dir, url, Map.of("Application/RestaurantView", "true", "Application/Gastro", "FULL",
                "Database/Mode", "PREMIUM_DBSYNCH", "Printers/OutputFile", dir.resolve("printer.txt").toString()));
        logInAtStart("kasa", "1");
        // a customer's order of 2 soups
        PosCache cache = PosCacheFactory.getInstance();
        // A receipt built outside the screen only to turn two units of code 100 into an order
        // document: 2 x 12.00 gives the 24.00 checked when the order is realised.
        Receipt lines = new Receipt(null);
        lines.addItem(new ProductRepository(db).findByCode("100")[0], Amount.valueOf(2), null);
        MutableDataRecord order = Records.toMutable(lines.toDocument(MainApplication.getSessionManager()
                .getOperatorContext().getCurrentOperator()));
        order.put("DocumentType", 33);
        // The order is numbered from the pattern ZO/{COUNTER}, which is the number the realisation
        // dialog is given.
        ReceiptDao.saveDocument(order, cache.fromInt(1), cache.fromInt(1), "ZO/{COUNTER}", db, "", cache, 0, "", false,
                1, true, false, null, 1, false, false, false);
        MainApplication.getReceiptService().closed(lines);
    }

    @Test
    void aTablesReceiptAndAnOrdersReceipt() throws Exception {
        click(frame.getContentPane(), "Stolik 3");
        JDialog table = dialog("Stolik", false);
        onEdt(() -> {
            // The two text fields are told apart only by their width: 24 columns take the
            // description, 16 the customer's card.
            find(table, JTextField.class, f -> f.getColumns() == 24).setText("Okno");
            find(table, JTextField.class, f -> f.getColumns() == 16).setText("K1");
            return null;
        });
        click(table, "OK");
        // Waits until exactly one tab is open and takes its view as the table's receipt.
        ReceiptPanel panel = await("the table's receipt", () -> frame.getTabCount() == 1
                ? (ReceiptPanel) frame.getDocumentTabs().getView(0) : null);
        assertEquals(3, panel.getReceipt().getTableNumber());
        assertEquals("Okno", panel.getReceipt().getExtension(ReceiptPrintType.RECEIPT_GASTRO).getDescription());
        // The card K1 entered in the form must have resolved to the customer inserted in setup.
        assertEquals("K1", panel.getReceipt().getCustomerData().getCode());
        // closed, the receipt keeps the table's customer and description and prints them
        panel.getReceipt().close(MainApplication.getSessionManager().getOperatorContext().getCurrentOperator());
        // Counts receipts joined to customer Firma and to a description of type 0 reading Okno.
        // Exactly one is expected, the one just closed.
        assertEquals(1, DbUtil.querySingle(TestDb.open(url), "SELECT COUNT(*) AS N FROM Receipt r JOIN Customer c ON"
                + " c.CustomerId = r.CustomerId JOIN ReceiptDescription d ON d.PosId = r.PosId AND d.ReceiptId ="
                + " r.ReceiptId WHERE c.Name = 'Firma' AND d.DescType = 0 AND d.Description = 'Okno'", DbUtil.newParams(),
                null, true).getInt("N"));
        // The customer's name and the description print on consecutive lines.
        assertTrue(Files.readString(dir.resolve("printer.txt")).contains("Klient: Firma\nOkno\n"));
        onEdt(() -> {
            // Closes the tab so the order's receipt is awaited as the only tab.
            panel.close(true);
            return null;
        });

        click(frame.getContentPane(), "Zamówienie od odbiorcy realizacja");
        JOptionPane number = optionPane(dialog("Zamówienie od odbiorcy", true));
        onEdt(() -> {
            number.setInputValue("ZO/1");
            number.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        ReceiptPanel ordered = await("the order's receipt", () -> frame.getTabCount() == 1
                ? (ReceiptPanel) frame.getDocumentTabs().getView(0) : null);
        assertEquals("24.00", ordered.getReceipt().getTotal().format(2));

        // with a second receipt open, the table takes only the first of the two
        click(frame.getContentPane(), "Nowy paragon");
        ReceiptPanel second = await("a second receipt", () -> frame.getTabCount() == 2
                ? (ReceiptPanel) frame.getDocumentTabs().getView(1) : null);
        click(frame.getContentPane(), "Stolik 3");
        JDialog again = dialog("Stolik", false);
        onEdt(() -> {
            find(again, JTextField.class, f -> f.getColumns() == 24).setText("Okno");
            return null;
        });
        click(again, "OK");
        // The table form acts on the first tab, the order's receipt; the second receipt still has
        // -1 for its table.
        await("the table on the first receipt", () -> ordered.getReceipt().getTableNumber() == 3 ? true : null);
        assertEquals("Okno", ordered.getReceipt().getExtension(ReceiptPrintType.RECEIPT_GASTRO).getDescription());
        assertEquals(-1, second.getReceipt().getTableNumber());
    }
}
