package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.Ui.*;

import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The acceptance of the cash of the closed shift into the safe by the daily report of the back
 * office ([Application] Mode=PosAdmin, [Safe] ShiftCloseCashMode=SumOfPayInShiftClose), through the
 * keys of the program as it starts.
 */
class SafeAcceptanceTest {

    @TempDir
    static Path dir;

    @Test
    void theDailyReportTakesTheCashCountedAtTheShiftsCloseIntoTheSafe() throws Exception {
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1", "MANAGER,DAILY_FISCAL_REPORT");
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate VALUES (1, '23%', 23, 'A', 0);"
                + "INSERT INTO Towar (Kod, Nazwa, CenaDet, Stawka, Aktywny) VALUES ('100', 'Mleko', 4.00, 1, 1);"
                + "INSERT INTO PaymentForm (Name, Type, isChangeAllowed, isActive) VALUES ('Gotówka', 0, 1, 1);"
                + "INSERT INTO Currency (Code, Name, Rate, isDefault, isActive) VALUES ('PLN', 'Złoty', 1, 1, 1)",
                DbUtil.newParams(), "", true);
        MainAppFrame frame = Ui.start(dir, url, Map.of("Printers/OutputFile", dir.resolve("printer.txt").toString(),
                "Application/Mode", "PosAdmin", "Safe/ShiftCloseCashMode", "SumOfPayInShiftClose"));
        logInAtStart("kier", "1");
        await("the sale's keys", () -> button(frame.getContentPane(), "Otwarcie zmiany"));
        click(frame.getContentPane(), "Otwarcie zmiany");
        cash(dialog("Otwarcie zmiany", false), "100");

        click(frame.getContentPane(), "Lista WZ");
        JDialog documents = dialog("Dokumenty magazynowe", false);
        click(documents, "Nowy dokument");
        JDialog choice = dialog("Nowy dokument", false);
        onEdt(() -> {
            find(choice, JList.class, l -> true).setSelectedValue("Otwarcie sejfu", false);
            return null;
        });
        click(choice, "OK");
        JDialog opening = dialog("Otwarcie sejfu", false);
        type(opening, "10");
        click(opening, "Zapisz");
        answer(optionPane(dialog("Dokument", true)), JOptionPane.OK_OPTION);
        click(documents, "Zamknij");

        // a receipt of 8.00 in cash, then the shift closed with the 108.00 counted
        click(frame.getContentPane(), "Nowy paragon");
        ReceiptPanel panel = await("a receipt tab", () -> frame.getTabCount() == 1
                ? (ReceiptPanel) frame.getDocumentTabs().getView(0) : null);
        onEdt(() -> {
            find(frame.getContentPane(), JTextField.class, f -> "1".equals(f.getText()) || f.getColumns() == 5)
                    .setText("2");
            return null;
        });
        SwingUtilities.invokeLater(() -> panel.sell("100"));
        await("the line", () -> panel.getReceipt().getItems().isEmpty() ? null : true);
        click(frame.getContentPane(), "Płatność");
        JDialog pay = dialog("Płatność - do zapłaty 8.00", false);
        type(pay, "8");
        click(pay, "Dodaj płatność");
        await("paid", () -> button(pay, "Zatwierdź").isEnabled() ? true : null);
        click(pay, "Zatwierdź");
        answer(optionPane(dialog("Paragon", true)), JOptionPane.OK_OPTION);
        click(frame.getContentPane(), "Raport kasjera");
        cash(dialog("Zamknięcie zmiany - rozliczenie kasjera", false), "108");
        logIn(dialog(LOGIN, false), "kier", "1");
        click(dialog("Operator", false), "OK");

        click(frame.getContentPane(), "Raport dobowy");
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        click(frame.getContentPane(), "Lista WZ");
        JDialog again = dialog("Dokumenty magazynowe", false);
        click(again, "Raport sejfu");
        JDialog report = dialog("Zawartość sejfu", false);
        assertEquals("118.00", onEdt(() -> find(report, JTable.class, t -> true).getValueAt(0, 1)));
    }

    private static void cash(JDialog count, String amount) throws Exception {
        type(count, amount);
        click(count, "Zatwierdź");
        gone(count);
    }

    private static void type(JDialog dialog, String text) throws Exception {
        onEdt(() -> {
            find(dialog, JTextField.class, f -> f.isEditable()).setText(text);
            return null;
        });
    }
}
