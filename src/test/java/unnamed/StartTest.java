package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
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

    private static final long WAIT_MILLIS = 5000;
    private static final String LOGIN = "Logowanie operatora";
    private static final String LOCKED = "Sesja zablokowana";

    @TempDir
    static Path dir;

    private Path backups;
    private MainAppFrame frame;

    @BeforeAll
    void start() throws Exception {
        String url = TestDb.newUrl();
        addOperator(url, "kier", "Anna", "Nowak", "1234", "MANAGER,LOCK_SESSION");
        addOperator(url, "kasa", "Jan", "Kowal", "4321", "CASHIER");

        // the shipped settings with the test's database, backup directory and idle time
        backups = dir.resolve("backup");
        List<String> ini = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("config/pcpos7.ini"), StandardCharsets.UTF_8)) {
            ini.add(line.startsWith("Url=") ? "Url=" + url
                    : line.startsWith("BackupPath=") ? "BackupPath=" + backups
                    : line.startsWith("IdleTimeoutMinutes=") ? "IdleTimeoutMinutes=7" : line);
        }
        Path file = dir.resolve("pcpos7.ini");
        Files.write(file, ini, StandardCharsets.UTF_8);

        MainApplication.main(new String[] {file.toString()});
        frame = await("the main window", () -> AppConfig.getMainFrame());
    }

    private static void addOperator(String url, String login, String first, String family, String password,
            String roles) throws Exception {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Login", login));
        params.add(DbUtil.param("FirstName", first));
        params.add(DbUtil.param("FamilyName", family));
        params.add(DbUtil.param("PasswordHash", OperatorLogin.digest(password)));
        params.add(DbUtil.param("Roles", roles));
        DbUtil.execute(TestDb.open(url), "INSERT INTO Operator (Login, FirstName, FamilyName, PasswordHash,"
                + " Roles) VALUES (:Login, :FirstName, :FamilyName, :PasswordHash, :Roles)", params, "", true);
    }

    @AfterAll
    void closeWindows() throws Exception {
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
        JDialog login = dialog(LOGIN, false);
        assertTrue(onEdt(() -> frame.isShowing()));
        assertSame(frame.contentPanel, onEdt(() -> frame.getContentPane()));
        assertNull(onEdt(() -> frame.getJMenuBar()));
        // the start login can be cancelled (that ends the program)
        assertNotNull(onEdt(() -> button(login, "Anuluj")));
    }

    @Test
    @Order(2)
    void aWrongPasswordIsRefusedAndTheLoginStays() throws Exception {
        JDialog login = dialog(LOGIN, false);
        logIn(login, "kier", "4321");

        JOptionPane error = optionPane(dialog(LOGIN, true));
        assertEquals("Nieprawidłowy operator lub hasło", error.getMessage());
        answer(error, JOptionPane.OK_OPTION);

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
        assertEquals("PC-POS 7 - kierownik Anna Nowak", onEdt(() -> frame.getTitle()));
        click(user, "OK");
        gone(user);

        await("the menu bar", () -> frame.getJMenuBar());
        assertEquals("PC-POS 7 - kierownik Anna Nowak", onEdt(() -> frame.getTitle()));
        assertEquals("Wykazy", onEdt(() -> frame.getJMenuBar().getMenu(0).getText()));
        assertTrue(onEdt(() -> frame.getMainView()) instanceof DefaultView);
        assertSame(frame.secondaryPanel,
                onEdt(() -> ((BorderLayout) frame.contentPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER)));
    }

    @Test
    @Order(4)
    void theIdleTimeLocksTheSession() throws Exception {
        // the timer the main view made from [Display] IdleTimeoutMinutes
        Timer timer = (Timer) field(field(frame, "idleTimer"), "timer");
        assertEquals(7 * 60 * 1000, timer.getDelay());

        onEdt(() -> {
            timer.setInitialDelay(100);
            timer.restart();
            return null;
        });
        JDialog locked = dialog(LOCKED, false);
        onEdt(() -> {
            timer.setInitialDelay(timer.getDelay());
            return null;
        });
        logIn(locked, null, "1234");
        gone(locked);
    }

    @Test
    @Order(5)
    void aLockedSessionOpensOnlyWithTheSameOperatorsPassword() throws Exception {
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            frame.lockSession();
            returned.set(true);
        });
        JDialog locked = dialog(LOCKED, false);
        JTextField name = onEdt(() -> find(locked, JTextField.class, f -> !(f instanceof JPasswordField)));
        assertEquals("Anna Nowak", onEdt(() -> name.getText()));
        assertFalse(onEdt(() -> name.isEditable()));
        assertNull(onEdt(() -> button(locked, "Anuluj")));

        // the other operator's password does not open it
        logIn(locked, null, "4321");
        answer(optionPane(dialog(LOGIN, true)), JOptionPane.OK_OPTION);
        assertTrue(onEdt(() -> locked.isShowing()));
        assertFalse(returned.get());

        logIn(locked, null, "1234");
        gone(locked);
        await("the end of the lock", () -> returned.get() ? true : null);
    }

    @Test
    @Order(6)
    void theAboutBoxShowsTheVersionAndDatabase() throws Exception {
        SwingUtilities.invokeLater(() -> frame.showAboutInfo());
        JDialog about = dialog("O programie", false);
        List<String> lines = onEdt(() -> labels(about));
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
            frame.changeOperator();
            returned.set(true);
        });
        JDialog login = dialog(LOGIN, false);
        logIn(login, "kasa", "4321");
        JDialog user = dialog("Operator", false);
        click(user, "OK");
        await("the end of the change", () -> returned.get() ? true : null);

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
            frame.exitProgram(false);
            returned.set(true);
        });
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.NO_OPTION);
        // refused by the answer, before the right is checked
        await("the refused exit", () -> returned.get() ? true : null);

        returned.set(false);
        SwingUtilities.invokeLater(() -> {
            frame.exitProgram(false);
            returned.set(true);
        });
        answer(optionPane(dialog("Pytanie", true)), JOptionPane.YES_OPTION);
        answer(optionPane(dialog("Brak uprawnień", true)), JOptionPane.OK_OPTION);
        await("the refused exit", () -> returned.get() ? true : null);

        assertTrue(onEdt(() -> frame.isShowing()));
        assertFalse(frame.closeRequested);
        // the refusals come before the backup
        assertFalse(Files.exists(backups));
    }

    @Test
    @Order(9)
    void aFailedBackupIsReportedAndDoesNotStopTheExit() throws Exception {
        Path notADirectory = Files.createFile(dir.resolve("file"));
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            frame.backupDatabase(notADirectory.toString());
            returned.set(true);
        });
        JOptionPane error = optionPane(dialog("Blad", true));
        assertEquals("Blad podczas Backupu bazy danych", error.getMessage());
        answer(error, JOptionPane.OK_OPTION);
        await("the end of the backup", () -> returned.get() ? true : null);
    }

    // --- driving the windows ---

    /** Types the login (null: leaves it) and password and presses the login button. */
    private static void logIn(JDialog dialog, String login, String password) throws Exception {
        onEdt(() -> {
            if (login != null) {
                find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(login);
            }
            find(dialog, JPasswordField.class, f -> true).setText(password);
            return null;
        });
        click(dialog, "Zaloguj");
    }

    /** Presses the button later, as its action may open a modal dialog. */
    private static void click(JDialog dialog, String text) throws Exception {
        AbstractButton button = onEdt(() -> button(dialog, text));
        assertNotNull(button, text);
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void answer(JOptionPane pane, int value) throws Exception {
        onEdt(() -> {
            pane.setValue(value);
            return null;
        });
    }

    /** The showing dialog with the title, once it is there; withPane tells a message from a view. */
    private static JDialog dialog(String title, boolean withPane) throws Exception {
        return await("dialog " + title, () -> findDialog(title, withPane));
    }

    private static JDialog findDialog(String title, boolean withPane) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())
                    && (find((JDialog) window, JOptionPane.class, p -> true) != null) == withPane) {
                return (JDialog) window;
            }
        }
        return null;
    }

    private static void gone(Window window) throws Exception {
        await("closing " + window.getName(), () -> window.isShowing() ? null : true);
    }

    private static JOptionPane optionPane(JDialog dialog) throws Exception {
        return onEdt(() -> find(dialog, JOptionPane.class, p -> true));
    }

    private static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    private static List<String> labels(Container root) {
        List<JLabel> found = new ArrayList<>();
        collect(root, JLabel.class, found);
        return found.stream().map(JLabel::getText).filter(t -> t != null).collect(Collectors.toList());
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.stream().filter(match).findFirst().orElse(null);
    }

    private static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    /** Polls the check on the event thread until it gives a value, for at most WAIT_MILLIS. */
    private static <T> T await(String what, Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(check);
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        return fail("timed out waiting for " + what);
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
