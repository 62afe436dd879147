/*
 * Shared steps for the Swing document tests. `seedSale` inserts a sale's reference data into the
 * test database, and `sellTwoMilks` drives a whole cash receipt through the main frame and its
 * payment dialog. `newDocument` picks a document kind, and `type` fills a dialog's input field.
 * Each step waits with `await` for the UI to reach its next state before it acts. Each step
 * changes components only inside `onEdt`, so the work runs on the event thread. `sellTwoMilks`
 * relies on the rows `seedSale` inserts: product code 100 at 4.00 and an active cash payment form.
 */
package unnamed;

import static unnamed.Ui.*;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Steps of the document tests: the data of a sale, a receipt sold, a kind chosen, a field typed. */
final class DocumentSteps {

    /**
     * Only static steps, so the class is never instantiated.
     */
    private DocumentSteps() {
    }

    /** A VAT rate of 23%, milk (code 100) at 4.00, cash and the złoty. */
    static void seedSale(String url) throws Exception {
        // All four inserts go in one execute call, separated by semicolons. The product's Stawka
        // of 1 points at the VatRate row with id 1 inserted first, so the order of the statements
        // matters.
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (TowId, Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES (1, '100', 'Mleko', 4.00, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1)",
                DbUtil.newParams(), "", true);
    }

    /** A receipt of two milks (8.00) paid in cash, closed. */
    static void sellTwoMilks(MainAppFrame frame, String cash) throws Exception {
        click(frame.getContentPane(), "Nowy paragon");
        // Polls until exactly one tab exists, then returns its view. The cast assumes the new tab
        // holds a ReceiptPanel.
        ReceiptPanel panel = await("a receipt tab", () -> frame.getTabCount() == 1
                ? (ReceiptPanel) frame.getDocumentTabs().getView(0) : null);
        onEdt(() -> {
            find(frame.getContentPane(), JTextField.class, f -> "1".equals(f.getText()) || f.getColumns() == 5)
                    .setText("2");
            return null;
        });
        // sell is queued on the event thread without waiting, so the next line polls until the
        // receipt has an item.
        SwingUtilities.invokeLater(() -> panel.sell("100"));
        await("the line", () -> panel.getReceipt().getItems().isEmpty() ? null : true);
        click(frame.getContentPane(), "Płatność");
        // The title carries the amount due, so any other quantity or price makes this lookup wait
        // in vain.
        JDialog pay = dialog("Płatność - do zapłaty 8.00", false);
        type(pay, cash);
        click(pay, "Dodaj płatność");
        // The confirm button is enabled only once the added payment covers the amount. Clicking it
        // earlier would do nothing.
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
        // The receipt's closing message comes in a modal dialog. It must be acknowledged before
        // the tab goes away.
        answer(optionPane(dialog("Paragon", true)), JOptionPane.OK_OPTION);
        await("the receipt closed", () -> frame.getTabCount() == 0 ? true : null);
    }

    /** Chooses the kind in the new-document dialog of the stock documents window. */
    static void newDocument(JDialog documents, String kind) throws Exception {
        click(documents, "Nowy dokument");
        JDialog choice = dialog("Nowy dokument", false);
        onEdt(() -> {
            // The first JList in the dialog is used. The kind must equal one of its entries,
            // otherwise the OK below confirms no chosen kind.
            find(choice, JList.class, l -> true).setSelectedValue(kind, false);
            return null;
        });
        click(choice, "OK");
    }

    /** Types the text into the first field of the dialog that takes input. */
    static void type(JDialog dialog, String text) throws Exception {
        onEdt(() -> {
            // Only editable fields count, so read-only fields such as a shown amount are skipped.
            // The first one found gets the text.
            find(dialog, JTextField.class, f -> f.isEditable()).setText(text);
            return null;
        });
    }
}
