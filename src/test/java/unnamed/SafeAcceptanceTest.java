/*
 * Runs one shift from start to end in back-office mode and then checks the safe: the shift opens
 * with 100, two pay-ins follow, a safe opens with 10, an 8.00 cash sale is made, the shift closes
 * with 158 counted, and the daily report runs. The expected safe content is 10 + 158 − 20 − 30 =
 * 118.00, because the pay-ins are left out. Every step goes through the buttons and dialogs of the
 * started frame, so the steps must run in this order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unnamed.DocumentSteps.type;
import static unnamed.Ui.*;

import java.nio.file.Path;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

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
        DocumentSteps.seedSale(url);
        MainAppFrame frame = Ui.start(dir, url, Map.of("Printers/OutputFile", dir.resolve("printer.txt").toString(),
                "Application/Mode", "PosAdmin", "Safe/ShiftCloseCashMode", "SumOfPayInShiftClose"));
        logInAtStart("kier", "1");
        // The shift button is awaited before the first click.
        await("the sale's keys", () -> button(frame.getContentPane(), "Otwarcie zmiany"));
        click(frame.getContentPane(), "Otwarcie zmiany");
        cash(dialog("Otwarcie zmiany", false), "100");
        for (String amount : new String[] {"20", "30"}) { // two pay-ins, both left out of the safe
            click(frame.getContentPane(), "Wpłata");
            JDialog payIn = dialog("Wplata", false);
            type(payIn, amount);
            click(payIn, "Zapisz");
            // Each saved pay-in raises a modal Dokument message, which is answered before the next
            // click.
            answer(optionPane(dialog("Dokument", true)), JOptionPane.OK_OPTION);
        }

        click(frame.getContentPane(), "Lista WZ");
        JDialog documents = dialog("Dokumenty magazynowe", false);
        // The safe is opened through a stock document of that kind.
        DocumentSteps.newDocument(documents, "Otwarcie sejfu");
        JDialog opening = dialog("Otwarcie sejfu", false);
        type(opening, "10");
        click(opening, "Zapisz");
        answer(optionPane(dialog("Dokument", true)), JOptionPane.OK_OPTION);
        click(documents, "Zamknij");

        // a receipt of 8.00 in cash, then the shift closed with the 158.00 counted (108.00 without the pay-ins)
        DocumentSteps.sellTwoMilks(frame, "8");
        click(frame.getContentPane(), "Raport kasjera");
        // The counted 158 is 100 opening + 20 + 30 in pay-ins + 8 from the sale.
        cash(dialog("Zamknięcie zmiany - rozliczenie kasjera", false), "158");
        // After the shift closes, a login dialog appears, and kier logs in again before the daily
        // report.
        logIn(dialog(LOGIN, false), "kier", "1");
        click(dialog("Operator", false), "OK");

        click(frame.getContentPane(), "Raport dobowy");
        // The daily report first asks a yes/no question, which is answered yes.
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        click(frame.getContentPane(), "Lista WZ");
        JDialog again = dialog("Dokumenty magazynowe", false);
        click(again, "Raport sejfu");
        JDialog report = dialog("Zawartość sejfu", false);
        // Row 0, column 1 of the safe report holds the amount checked.
        assertEquals("118.00", onEdt(() -> find(report, JTable.class, t -> true).getValueAt(0, 1)));
    }

    /**
     * Types an amount into a counting dialog, confirms it and waits for the dialog to close.
     */
    private static void cash(JDialog count, String amount) throws Exception {
        type(count, amount);
        click(count, "Zatwierdź");
        gone(count);
    }
}
