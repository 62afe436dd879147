/*
 * Drives the running sale window through its Swing components to check the receipt refund flow end
 * to end, plus a few other frame and helper calls, against a seeded test database. start seeds
 * receipt PA/1 with two units of one product, refund numbering and refund reasons. The ordered
 * tests share that database, so the first refund leaves one unit for the second, and the numbers
 * ZW/1 then ZW/2 follow from the test order. Component changes go through onEdt so they run on the
 * event thread, and each message box is read and answered by told or answer before the next step.
 * Printouts land in a file that is read back; the print-failure test swaps that file for a
 * directory and then restores it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.JComboBox;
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

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.ShiftCloseAction;

/**
 * The refund to a receipt from the sale screen's keys, printed and printed again; the cashback
 * amount entry; the receipt mode of the settings; a shift closed by its action; a customer's key.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RefundTest extends InvoiceFixture {

    /**
     * Seeds operator kasa with the cashier and refund roles, refund numbering ZW/{COUNTER}, the
     * reasons Reklamacja and Pomyłka, and receipt PA/1: one item of quantity 2 at 4.00, total 8.
     */
    @BeforeAll
    void start() throws Exception {
        // PA/1: 2 x Mleko at 4.00
        start("kasa", "CASHIER,RECEIPT_REFUND", "INSERT INTO DocNumbering VALUES ('RECEIPT_REFUND', 'ZW/{COUNTER}');"
                + "INSERT INTO DocumentSettings VALUES ('RECEIPT_REFUND', 'Reklamacja;Pomyłka', 1);"
                + "INSERT INTO Receipt (PosId, Type, IsPending, DocNr, OperationDate, TotalBrutto, StoreId) VALUES"
                + " (1, 1, 0, 'PA/1', CURRENT_TIMESTAMP, 8, 1);"
                + "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Ordinal, VatRate, Quantity, Barcode, TotalBrutto)"
                + " VALUES (1, 1, 1, 0, 23, 2, '100', 8);"
                + "INSERT INTO DocItemExt (PosId, ReceiptId, ReceiptItemId, RetailPriceBrutto, CorrectedTotalRetailBrutto)"
                + " VALUES (1, 1, 1, 4.00, 8)", Map.of());
        // Waits for the refund key so that no test clicks before the sale screen has built its
        // keys.
        await("the sale's keys", () -> button(frame.getContentPane(), "Wydruk zwrotu do paragonu"));
    }

    @Test
    @Order(1)
    void aRefundIsCheckedSavedPrintedAndPrintedAgain() throws Exception {
        click(frame.getContentPane(), "Wydruk zwrotu do paragonu");
        JDialog window = dialog("Zwrot do paragonu", false);
        onEdt(() -> {
            // The predicate accepts any field, so the first text field found takes the receipt
            // number.
            find(window, JTextField.class, f -> true).setText("PA/1");
            return null;
        });
        click(window, "Wczytaj");
        // The lines arrive only after Wczytaj, so the table is awaited until it holds PA/1's
        // single line rather than read at once.
        JTable lines = await("the receipt's lines", () -> find(window, JTable.class, t -> t.getRowCount() == 1));
        assertEquals("Mleko", onEdt(() -> lines.getValueAt(0, 0)));

        // no reason where one must be given, then more than was sold
        setReturned(lines, "1");
        click(window, "Zatwierdź");
        // With quantity 1 but no reason chosen, saving is refused and the window stays open.
        assertEquals("Podaj powód zwrotu.", told());
        onEdt(() -> {
            find(window, JComboBox.class, c -> true).setSelectedItem("Reklamacja");
            return null;
        });
        // 3 is more than the 2 sold, so the message gives the allowed range 0 to 2.
        setReturned(lines, "3");
        click(window, "Zatwierdź");
        assertEquals("Mleko: można zwrócić od 0 do 2.", told());
        setReturned(lines, "1");
        click(window, "Zatwierdź");
        // Only with a reason and a quantity within range is the refund saved, as ZW/1, the
        // counter's first value.
        assertEquals("Zwrot do paragonu PA/1 zapisano pod numerem ZW/1.", told());
        gone(window);
        // The stored refund is a Type 8 receipt numbered ZW/1, linked through ReceiptToReceipt to
        // receipt 1, with one item of quantity 1 and a total of 1 x 4.00 = 4.
        assertEquals(1, count("SELECT COUNT(*) AS N FROM Receipt r JOIN ReceiptToReceipt l ON l.PosId = r.PosId AND"
                + " l.ReceiptId = r.ReceiptId JOIN ReceiptItem i ON i.PosId = r.PosId AND i.ReceiptId = r.ReceiptId"
                + " WHERE r.Type = 8 AND r.DocNr = 'ZW/1' AND l.ReceiptId2 = 1 AND i.Quantity = 1 AND r.TotalBrutto = 4"));
        // StanMag of product 1 must read 1 after this refund.
        assertEquals(1, count("SELECT StanMag AS N FROM Istw WHERE TowId = 1"));
        // the sales report takes the refund off as a return
        DeviceIterator sold = new ReportQueries(TestDb.open(url)).getReceipts(DayReports.start(), DayReports.end(), true,
                null, null, false);
        // Sums QuantitySold over the rows with IsReturn = 1 only; the one returned unit must total
        // -1, compared with compareTo so that the decimal's scale does not matter.
        BigDecimal returned = BigDecimal.ZERO;
        while (sold.hasNext()) {
            DataRecord row = sold.next();
            returned = row.getInt("IsReturn") == 1 ? returned.add(row.getDecimal("QuantitySold")) : returned;
        }
        assertEquals(0, new BigDecimal("-1").compareTo(returned));
        // The printout shows the returned line as negative, -1 x 4.00 = -4.00, and the amount paid
        // back as 4.00.
        String printed = Files.readString(printer);
        assertTrue(printed.contains("KOREKTA PARAGONU nr ZW/1") && printed.contains("Do paragonu nr PA/1")
                && printed.contains("1. Mleko  -1 x 4.00 = -4.00") && printed.contains("Do zwrotu: 4.00"), printed);

        click(frame.getContentPane(), "Ponowny wydruk zwrotu do paragonu");
        // The reprint asks for a number in an input box; setting the input value and then OK
        // stands for typing ZW/1 and confirming.
        JOptionPane number = optionPane(dialog("Ponowny wydruk", true));
        onEdt(() -> {
            number.setInputValue("ZW/1");
            number.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        // A second box, with an empty title, reports the reprint and must be answered before going
        // on.
        JOptionPane again = optionPane(dialog("", true));
        assertEquals("Korekta do paragonu zostala ponownie wydrukowana", again.getMessage());
        answer(again, JOptionPane.OK_OPTION);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // headings: one from the first print and one from the reprint gives 2.
        assertEquals(2, Files.readString(printer).split("KOREKTA PARAGONU nr ZW/1", -1).length - 1);
    }

    @Test
    @Order(2)
    void aSecondRefundTakesBackAtMostWhatIsLeft() throws Exception {
        // Runs after the first test, so PA/1 has 2 sold and 1 already returned.
        JDialog window = refundOfPa1();
        JTable lines = await("the receipt's lines", () -> find(window, JTable.class, t -> t.getRowCount() == 1));
        // Column 1 shows what is left to return: 2 - 1 = 1.
        assertEquals("1", onEdt(() -> lines.getValueAt(0, 1)));
        setReturned(lines, "2");
        click(window, "Zatwierdź");
        // Asking for 2 when only 1 is left is refused with the range 0 to 1.
        assertEquals("Mleko: można zwrócić od 0 do 1.", told());
        // Cancelling saves nothing, so the next saved refund still gets ZW/2.
        click(window, "Anuluj");
        gone(window);
    }

    @Test
    @Order(3)
    void theCashbackAmountIsAtMostTheMaximum() throws Exception {
        // showAmountDialog returns only when the entry closes, so it runs later on the event
        // thread and hands its result over through the future while this thread drives the dialog.
        CompletableFuture<CashbackAmount> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> result.complete(frame.showAmountDialog("CashBack", "Kwota wypłaty",
                Amount.parse("50"), 0, 1, true)));
        JDialog entry = dialog("Kwota wypłaty", false);
        JTextField amount = onEdt(() -> find(entry, JTextField.class, f -> true));
        onEdt(() -> {
            amount.setText("60");
            return null;
        });
        click(entry, "Zatwierdź");
        JOptionPane over = optionPane(dialog("Kwota wypłaty", true));
        // 60 is above the maximum of 50 passed to the dialog, so it is refused with the range 0 to
        // 50.00.
        assertEquals("Kwota musi być od 0 do 50.00.", over.getMessage());
        answer(over, JOptionPane.OK_OPTION);
        onEdt(() -> {
            // A comma is accepted as the decimal separator: 20,5 is read as 20.50.
            amount.setText("20,5");
            return null;
        });
        click(entry, "Zatwierdź");
        // result.get() waits until the dialog has returned its amount.
        assertEquals("20.50", result.get().format(2));
    }

    @Test
    @Order(4)
    void aRefundWhosePrintFailsIsSavedOnceAndTheWindowCloses() throws Exception {
        // Putting a directory at the printer file's path makes the print fail.
        Files.delete(printer);
        Files.createDirectories(printer);
        try {
            JDialog window = refundOfPa1();
            setReturned(await("the receipt's lines", () -> find(window, JTable.class, t -> t.getRowCount() == 1)), "1");
            click(window, "Zatwierdź");
            // The first message is the printer's error, dismissed without checking its text.
            told(); // the printer's error
            // The refund is still saved, as ZW/2 after the first test's ZW/1.
            assertEquals("Zwrot do paragonu PA/1 zapisano pod numerem ZW/2.", told());
            gone(window);
            // Exactly two refunds exist, ZW/1 and ZW/2, so the failed print did not lead to a
            // second save.
            assertEquals(2, count("SELECT COUNT(*) AS N FROM Receipt WHERE Type = 8"));
        } finally {
            // Restores the printer as an empty file so later tests can print and read it back.
            Files.delete(printer);
            Files.createFile(printer);
        }
    }

    @Test
    void theReceiptModesThatOfferTheReceipt() throws Exception {
        for (String mode : new String[] {"YES_WITH_RECEIPT", "YES_ON_RECEIPT_TAB", "NO"}) {
            MainApplication.getParams().setString("Receipt", "ReceiptMode", mode);
            assertTrue(frame.hasReceiptMode(), mode);
        }
        for (String mode : new String[] {"YES_NO_RECEIPT", "YES_NO_RECEIPT_DEF", "YES_ON_RECEIPT_TAB_DEF"}) {
            MainApplication.getParams().setString("Receipt", "ReceiptMode", mode);
            assertFalse(frame.hasReceiptMode(), mode);
        }
    }

    @Test
    void aShiftClosedByItsActionTakesTheCashExpected() throws Exception {
        // The shift opens with 100 in cash; closing it by its action must record CloseCash 100 and
        // print a difference of 0.00.
        MainApplication.getCashierContext().openShift(Amount.parse("100"));
        assertTrue(onEdt(() -> frame.closeShift(new ShiftCloseAction(), true)));
        assertEquals(1, count("SELECT COUNT(*) AS N FROM CashierShift WHERE CloseCash = 100 AND CloseTime IS NOT NULL"));
        assertTrue(Files.readString(printer).contains("Różnica: 0.00"));
    }

    @Test
    void aStoredCustomerKeyIsAWholeNumber() throws Exception {
        // 7.000 has only zero decimals, so it becomes customer id 7; 7.5 has a fraction and throws
        // DocumentDataException, while null throws CustomerDataException.
        assertEquals(PosCacheFactory.getInstance().fromInt(7),
                CustomerUtil.toCustomerId(new BigDecimal("7.000"), 2, RoundingMode.HALF_UP));
        assertThrows(DocumentDataException.class, () -> CustomerUtil.toCustomerId(new BigDecimal("7.5"), 2,
                RoundingMode.HALF_UP));
        assertThrows(CustomerDataException.class, () -> CustomerUtil.toCustomerId(null, 2, RoundingMode.HALF_UP));
    }

    /** The refund window with PA/1's lines read for the reason "Reklamacja". */
    private JDialog refundOfPa1() throws Exception {
        click(frame.getContentPane(), "Wydruk zwrotu do paragonu");
        JDialog window = dialog("Zwrot do paragonu", false);
        onEdt(() -> {
            find(window, JTextField.class, f -> true).setText("PA/1");
            find(window, JComboBox.class, c -> true).setSelectedItem("Reklamacja");
            return null;
        });
        // Leaves the window open after Wczytaj; the caller awaits the lines itself.
        click(window, "Wczytaj");
        return window;
    }

    private static void setReturned(JTable lines, String quantity) throws Exception {
        onEdt(() -> {
            // Column 3 holds the quantity to return, set as text as if typed into the cell.
            lines.setValueAt(quantity, 0, 3);
            return null;
        });
    }

    /** The message the refund window tells, answered. */
    private static String told() throws Exception {
        // Waits for a box with the refund window's title, keeps its text and answers OK so the
        // next step is not blocked.
        JOptionPane refused = optionPane(dialog("Zwrot do paragonu", true));
        String message = (String) refused.getMessage();
        answer(refused, JOptionPane.OK_OPTION);
        return message;
    }
}
