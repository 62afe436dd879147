/*
 * Drives a manager's list and configuration dialogs through the menu bar of the started program,
 * finding Swing components by title, name or type and touching them on the event thread. The
 * ordered tests share one frame and one login. A product row is refused and then added, a program
 * parameter makes the VAT list editable without a restart, comment texts are stored for one kind
 * of document and read back through the database layer, and an emergency logout ends the manager's
 * own cashier session.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.nio.file.Path;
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

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The Wykazy and Konfiguracja items of a manager, through the menu bar of the program as it
 * starts: a list opened, a row refused and added, a setting stored and read by the program.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ListsTest {

    @TempDir
    static Path dir;

    private String url;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        url = TestDb.newUrl();
        // Rate 1 is inserted here so that the product form's Stawka of 1 is accepted.
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,EXIT_PROGRAM");
        DbUtil.execute(TestDb.open(url), "INSERT INTO VatRate (VatRateId, Name, Rate) VALUES (1, '23%', 23)",
                DbUtil.newParams(), "", true);
        frame = Ui.start(dir, url, Map.of());
        logInAtStart("kier", "1234");
    }

    @Test
    @Order(1)
    void aProductWithoutNameIsRefusedAndOneAddedIsListedAgain() throws Exception {
        menu(frame, "Wykazy", "Wykaz towarow");
        JDialog list = dialog("Wykaz towarow", false);
        click(list, "Dodaj");

        JOptionPane form = optionPane(dialog("Wykaz towarow - Nowy wiersz", true));
        fill(form, Map.of("Kod", "1001", "CenaDet", "2,50", "Stawka", "1"));
        answer(form, JOptionPane.OK_OPTION);
        // The refusal arrives in a modal dialog with the list's title. After it the form comes
        // back with Kod, CenaDet and Stawka kept, so only Nazwa is filled.
        JOptionPane refusal = optionPane(dialog("Wykaz towarow", true));
        assertEquals("Pole „Nazwa” jest wymagane.", refusal.getMessage());
        answer(refusal, JOptionPane.OK_OPTION);

        form = optionPane(dialog("Wykaz towarow - Nowy wiersz", true));
        fill(form, Map.of("Nazwa", "Chleb"));
        answer(form, JOptionPane.OK_OPTION);
        // await polls until the list's table shows the saved row.
        await("the new row", () -> rows(list) == 1 ? true : null);
        click(list, "Zamknij");
        gone(list);

        menu(frame, "Wykazy", "Wykaz towarow");
        JDialog again = dialog("Wykaz towarow", false);
        JTable table = onEdt(() -> find(again, JTable.class, t -> true));
        // Column 2 is the name and 4 the price. compareTo ignores scale, whereas equals would tell
        // 2.5 from 2.50.
        assertEquals("Chleb", onEdt(() -> table.getValueAt(0, 2)));
        assertEquals(0, new java.math.BigDecimal("2.50").compareTo(
                (java.math.BigDecimal) onEdt(() -> table.getValueAt(0, 4))));
        click(again, "Zamknij");
        gone(again);
    }

    @Test
    @Order(2)
    void aProgramParameterIsStoredAndReadByTheProgram() throws Exception {
        // without the PC-Market exchange the VAT rates are only shown
        menu(frame, "Wykazy", "Wykaz stawek vat");
        JDialog rates = dialog("Wykaz stawek vat", false);
        // button gives null when the dialog has no such button, so this list offers no Dodaj.
        assertNull(onEdt(() -> button(rates, "Dodaj")));
        click(rates, "Zamknij");
        gone(rates);

        menu(frame, "Konfiguracja", "Parametry programu");
        JDialog params = dialog("Parametry programu", false);
        click(params, "Dodaj");
        JOptionPane form = optionPane(dialog("Parametry programu - Nowy wiersz", true));
        // This section and key are what frame.usesPcm72Exchange reads, and it turns the VAT list
        // editable.
        fill(form, Map.of("Sekcja", "ExchangeEngine", "Klucz", "DataFormat", "Wartosc", "Pcm72"));
        answer(form, JOptionPane.OK_OPTION);
        await("the new row", () -> rows(params) == 1 ? true : null);
        click(params, "Zamknij");
        gone(params);

        // Read just after the dialog closes, with no restart.
        assertTrue(frame.usesPcm72Exchange());
        menu(frame, "Wykazy", "Wykaz stawek vat");
        JDialog editable = dialog("Wykaz stawek vat", false);
        assertNotNull(onEdt(() -> button(editable, "Dodaj")));
        click(editable, "Zamknij");
        gone(editable);
    }

    @Test
    @Order(3)
    void theCommentsOfADocumentAreTheOnesTheProgramReads() throws Exception {
        menu(frame, "Konfiguracja", "Listy komentarzy", "Wplaty");
        JDialog comments = dialog("Listy komentarzy - PAY_IN", false);
        click(comments, "Dodaj");
        JOptionPane form = optionPane(dialog("Listy komentarzy - PAY_IN - Nowy wiersz", true));
        // The texts are split at ";" and trimmed, giving Kaucja and Zwrot.
        fill(form, Map.of("Texts", "Kaucja; Zwrot"));
        answer(form, JOptionPane.OK_OPTION);
        await("the new row", () -> rows(comments) == 1 ? true : null);
        // the kind has its one row: no other is offered
        assertFalse(onEdt(() -> button(comments, "Dodaj").isVisible()));
        click(comments, "Zamknij");
        gone(comments);

        DataRecord settings = MainApplication.getDatabase().getDocuments().getDocumentSettings(ReceiptType.PAY_IN);
        assertEquals(2, settings.getArray("Texts").size());
        assertEquals("Zwrot", settings.getArray("Texts").get(1));
    }

    @Test
    @Order(4)
    void anEmergencyLogoutEndsTheCashiersLogin() throws Exception {
        // The logged-in manager's own cashier record, which the session table must show as logged
        // in.
        CashierClearing kier = MainApplication.getSessionManager().getOperatorContext().getCurrentOperator()
                .getUser(false);
        assertTrue(MainApplication.getDatabase().getCashierSessions().isLoggedIn(kier));

        menu(frame, "Konfiguracja", "Awaryjne wylogowanie kasjera");
        JDialog logout = dialog("Awaryjne wylogowanie kasjera", false);
        onEdt(() -> {
            find(logout, JTable.class, t -> true).setRowSelectionInterval(0, 0);
            return null;
        });
        click(logout, "Wyloguj");
        // The confirmation and the result share one title. So, after YES, the result is found by
        // waiting for a dialog of that title whose message contains wylogowany.
        answer(optionPane(dialog("Awaryjne wylogowanie kasjera", true)), JOptionPane.YES_OPTION);
        JOptionPane done = optionPane(await("the logout's end", () -> {
            JDialog d = findDialog("Awaryjne wylogowanie kasjera", true);
            JOptionPane pane = d == null ? null : find(d, JOptionPane.class, p -> true);
            return pane != null && String.valueOf(pane.getMessage()).contains("wylogowany") ? d : null;
        }));
        answer(done, JOptionPane.OK_OPTION);
        assertTrue(!MainApplication.getDatabase().getCashierSessions().isLoggedIn(kier));
    }

    private static void fill(JOptionPane form, Map<String, String> values) throws Exception {
        onEdt(() -> {
            // The form's text fields are named after their columns, so each key finds its field.
            values.forEach((name, value) -> find(form, JTextField.class, f -> name.equals(f.getName())).setText(value));
            return null;
        });
    }

    private static int rows(JDialog list) {
        // The first JTable found in the dialog is taken as the list's table.
        return find(list, JTable.class, t -> true).getRowCount();
    }
}
