/*
 * Drives one start of the program through its windows in a fixed order, each step relying on the
 * state the step before it left: the start login, a refused password, the manager's login and menu
 * bar, the idle lock, a manual lock, the about box, a change to the cashier, refused exits and a
 * failed backup. Operators and the remote-peer settings are written to the in-memory database
 * before Ui.start rewrites the shipped settings file and launches the program. Every step then
 * reaches the windows through Ui, which reads and changes Swing state only on the event thread.
 * Calls that open a modal dialog are queued with invokeLater, and their end is awaited through an
 * AtomicBoolean, so the test thread stays free to answer the dialog.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Ui.*;

import java.awt.BorderLayout;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * The start of the program as MainApplication.main makes it, on the shipped settings with an
 * in-memory database, driven step by step through its windows. The program's state is static, so
 * it starts once and the steps run in order.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    /**
     * Title of the dialog a locked session shows, both after the idle time and after lockSession.
     */
    private static final String LOCKED = "Sesja zablokowana";

    /**
     * One directory for the whole class: it holds the rewritten settings file and the backup path
     * that the last steps check.
     */
    @TempDir
    static Path dir;

    /**
     * Where the settings point the database backup; step 8 asserts that it does not exist yet.
     */
    private Path backups;
    /**
     * The main window returned by Ui.start, shared by all the ordered steps.
     */
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        // Each call gives a new database name, so no other test class sees these operators.
        String url = TestDb.newUrl();
        // The manager gets password 1234 and the lock right; the cashier's 4321 is what step 2
        // tries on the manager and step 5 tries on the lock.
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,LOCK_SESSION");
        addOperator(url, "kasa", "Jan", "Kowal", "4321", "CASHIER");

        // the remote sale peer with no scanner device: the main window still opens
        DbUtil.execute(TestDb.open(url), "INSERT INTO Konfig VALUES ('Vimana', 'Host', 'localhost');"
                + "INSERT INTO Konfig VALUES ('Vimana', 'PortRead', '" + freePort() + "');"
                + "INSERT INTO Konfig VALUES ('Vimana', 'PortWrite', '" + freePort() + "')", DbUtil.newParams(), "", true);
        // the shipped settings with the test's database, backup directory and idle time
        backups = dir.resolve("backup");
        // Ui.start returns only once the main window exists; step 1 then waits for the start login
        // on top of it.
        frame = Ui.start(dir, url, Map.of("Database/BackupPath", backups.toString(), "Display/IdleTimeoutMinutes", "7",
                "Vimana/Enabled", "true"));
    }

    @AfterAll
    void closeWindows() throws Exception {
        // Every window the program left, including any dialog still open, is disposed on the event
        // thread.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    @Test
    @Order(1)
    void theMainWindowOpensWithTheStartLogin() throws Exception {
        // withPane false picks the login form, not a message dialog that shares its title.
        JDialog login = dialog(LOGIN, false);
        assertTrue(onEdt(() -> frame.isShowing()));
        // Before any login the frame shows its contentPanel directly, and the menu bar comes only
        // after a login with rights (step 3).
        assertSame(frame.contentPanel, onEdt(() -> frame.getContentPane()));
        assertNull(onEdt(() -> frame.getJMenuBar()));
        // the start login can be cancelled (that ends the program)
        assertNotNull(onEdt(() -> button(login, "Anuluj")));
    }

    @Test
    @Order(2)
    void aWrongPasswordIsRefusedAndTheLoginStays() throws Exception {
        JDialog login = dialog(LOGIN, false);
        // The manager's login with the cashier's password.
        logIn(login, "kier", "4321");

        // The refusal is a message dialog carrying the login title, told apart from the form by
        // its JOptionPane.
        JOptionPane error = optionPane(dialog(LOGIN, true));
        assertEquals("Nieprawidłowy operator lub hasło", error.getMessage());
        answer(error, JOptionPane.OK_OPTION);

        // After OK the form stays up, its password field emptied and no operator set in the
        // session.
        assertTrue(onEdt(() -> login.isShowing()));
        assertEquals("", onEdt(() -> new String(find(login, JPasswordField.class, f -> true).getPassword())));
        assertNull(MainApplication.getSessionManager().getOperatorContext().getCurrentOperator());
    }

    @Test
    @Order(3)
    void theOperatorGetsTheTitleAndMenuBarOfTheRights() throws Exception {
        JDialog login = dialog(LOGIN, false);
        logIn(login, "kier", "1234");
        gone(login);

        // the operator's window first, the menu bar after it
        JDialog user = dialog("Operator", false);
        // The title already names the operator while the operator window is still open.
        assertEquals("PC-POS 7 - kierownik Anna Nowak", onEdt(() -> frame.getTitle()));
        click(user, "OK");
        gone(user);

        // The menu bar arrives later than the operator window closes, so it is polled for.
        await("the menu bar", () -> frame.getJMenuBar());
        assertEquals("PC-POS 7 - kierownik Anna Nowak", onEdt(() -> frame.getTitle()));
        assertEquals("Wykazy", onEdt(() -> frame.getJMenuBar().getMenu(0).getText()));
        // After a manager login the main view is a DefaultView, placed through secondaryPanel in
        // the content panel's centre.
        assertTrue(onEdt(() -> frame.getMainView()) instanceof DefaultView);
        assertSame(frame.secondaryPanel,
                onEdt(() -> ((BorderLayout) frame.contentPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER)));
    }

    @Test
    @Order(4)
    void theIdleTimeLocksTheSession() throws Exception {
        // the timer the main view made from [Display] IdleTimeoutMinutes
        Timer timer = (Timer) field(field(frame, "idleTimer"), "timer");
        // Seven minutes from the settings become 7 × 60 × 1000 = 420000 ms.
        assertEquals(7 * 60 * 1000, timer.getDelay());

        onEdt(() -> {
            // Only the first firing is moved to 100 ms, so the lock comes within Ui.WAIT_MILLIS
            // instead of seven minutes.
            timer.setInitialDelay(100);
            timer.restart();
            return null;
        });
        JDialog locked = dialog(LOCKED, false);
        onEdt(() -> {
            // The initial delay is put back at once, so the next restart of the timer waits the
            // full time and does not lock a later step.
            timer.setInitialDelay(timer.getDelay());
            return null;
        });
        // null leaves the name field as the lock dialog shows it; only the password is typed.
        logIn(locked, null, "1234");
        gone(locked);
    }

    @Test
    @Order(5)
    void aLockedSessionOpensOnlyWithTheSameOperatorsPassword() throws Exception {
        AtomicBoolean returned = new AtomicBoolean();
        // lockSession blocks until the lock dialog closes, so it runs later on the event thread
        // and its return is recorded.
        SwingUtilities.invokeLater(() -> {
            frame.lockSession();
            returned.set(true);
        });
        JDialog locked = dialog(LOCKED, false);
        // The name field is the text field that is not the password field, since JPasswordField
        // extends JTextField.
        JTextField name = onEdt(() -> find(locked, JTextField.class, f -> !(f instanceof JPasswordField)));
        assertEquals("Anna Nowak", onEdt(() -> name.getText()));
        // The lock shows the current operator read-only and has no cancel button, so only a
        // password can close it.
        assertFalse(onEdt(() -> name.isEditable()));
        assertNull(onEdt(() -> button(locked, "Anuluj")));

        // the other operator's password does not open it
        logIn(locked, null, "4321");
        // A wrong password on the lock is reported in a message dialog with the login title.
        answer(optionPane(dialog(LOGIN, true)), JOptionPane.OK_OPTION);
        assertTrue(onEdt(() -> locked.isShowing()));
        // lockSession has not returned while the lock dialog is still showing.
        assertFalse(returned.get());

        logIn(locked, null, "1234");
        gone(locked);
        // await needs a non-null value, so false is turned into null to keep polling.
        await("the end of the lock", () -> returned.get() ? true : null);
    }

    @Test
    @Order(6)
    void theAboutBoxShowsTheVersionAndDatabase() throws Exception {
        // showAboutInfo opens a modal dialog, so it is queued rather than run through onEdt.
        SwingUtilities.invokeLater(() -> frame.showAboutInfo());
        JDialog about = dialog("O programie", false);
        List<String> lines = onEdt(() -> labels(about));
        // lines::toString puts every label into the failure message.
        assertTrue(lines.contains("Wersja: 7.0"), lines::toString);
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Baza danych: H2 ")), lines::toString);
        click(about, "OK");
        gone(about);
    }

    @Test
    @Order(7)
    void anotherOperatorTakesOverTitleAndMenu() throws Exception {
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            // changeOperator returns only after the new login and the operator window are done.
            frame.changeOperator();
            returned.set(true);
        });
        JDialog login = dialog(LOGIN, false);
        logIn(login, "kasa", "4321");
        JDialog user = dialog("Operator", false);
        click(user, "OK");
        await("the end of the change", () -> returned.get() ? true : null);

        // The title and the menu bar follow the new operator's role.
        assertEquals("PC-POS 7 - kasjer Jan Kowal", onEdt(() -> frame.getTitle()));
        // a cashier works without the menu bar
        assertNull(onEdt(() -> frame.getJMenuBar()));
        assertEquals("Jan Kowal", MainApplication.getSessionManager().getOperatorContext().getCurrentOperator()
                .getUser(false).getName());
    }

    @Test
    @Order(8)
    void theExitIsRefusedOnNoAndWithoutTheRight() throws Exception {
        // answering YES below must not reach System.exit
        assertFalse(MainApplication.getSessionManager().getOperatorContext().getCurrentOperator().getUser(false)
                .getRights().has(Permission.EXIT_PROGRAM));

        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            // exitProgram blocks on its question dialog, hence invokeLater.
            frame.exitProgram(false);
            returned.set(true);
        });
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.NO_OPTION);
        // refused by the answer, before the right is checked
        await("the refused exit", () -> returned.get() ? true : null);

        // Reset so that the second call's return is seen on its own.
        returned.set(false);
        SwingUtilities.invokeLater(() -> {
            frame.exitProgram(false);
            returned.set(true);
        });
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        // After YES, the missing EXIT_PROGRAM right brings a second message, and the call then
        // returns.
        answer(optionPane(dialog("Brak uprawnień", true)), JOptionPane.OK_OPTION);
        await("the refused exit", () -> returned.get() ? true : null);

        // After both refusals the frame still shows and closeRequested stays false.
        assertTrue(onEdt(() -> frame.isShowing()));
        assertFalse(frame.closeRequested);
        // the refusals come before the backup
        assertFalse(Files.exists(backups));
    }

    @Test
    @Order(9)
    void aFailedBackupIsReportedAndDoesNotStopTheExit() throws Exception {
        // A regular file in the temp directory is given as the backup directory, so the backup
        // cannot write there.
        Path notADirectory = Files.createFile(dir.resolve("file"));
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            // backupDatabase shows its error modally, so it runs later while the test answers it.
            frame.backupDatabase(notADirectory.toString());
            returned.set(true);
        });
        JOptionPane error = optionPane(dialog("Blad", true));
        assertEquals("Blad podczas Backupu bazy danych", error.getMessage());
        answer(error, JOptionPane.OK_OPTION);
        // The call returns only after the error has been confirmed.
        await("the end of the backup", () -> returned.get() ? true : null);
    }
}
