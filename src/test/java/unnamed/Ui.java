/*
 * Launches the program from a test and works its Swing windows. start writes a copy of the shipped
 * settings file with the test's values and calls MainApplication.main; the other helpers find
 * dialogs, fields and buttons by title, type and text, then fill and press them. Every read or
 * change of Swing state goes through onEdt, which runs it on the event thread and waits, while
 * actions that may open a modal dialog are posted with invokeLater, so the caller is never blocked
 * by the dialog it must then answer. await repeats a check through onEdt until it gives a non-null
 * value or WAIT_MILLIS passes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Starts the program as MainApplication.main does and drives its windows from a test: finds the
 * dialogs, fills and presses their fields and buttons, and waits for what the event thread shows.
 */
final class Ui {

    /**
     * Upper bound for each await, in milliseconds.
     */
    static final long WAIT_MILLIS = 5000;
    /**
     * Title of both the login form and the messages it shows; findDialog's withPane tells the two
     * apart.
     */
    static final String LOGIN = "Logowanie operatora";

    private Ui() {
    }

    /**
     * Starts the program on the shipped settings with the database of the URL, the keys given
     * replaced (e.g. "Database/BackupPath" → a directory), and returns its main window.
     */
    static MainAppFrame start(Path dir, String url, Map<String, String> keys) throws Exception {
        List<String> ini = new ArrayList<>();
        String section = "";
        // The path is relative to the working directory.
        for (String line : Files.readAllLines(Paths.get("config/pcpos7.ini"), StandardCharsets.UTF_8)) {
            // A [Section] line sets the section for the lines below it; other lines keep the last
            // section seen.
            section = line.startsWith("[") ? line.substring(1, line.indexOf(']')) : section;
            // A line with = gets the key Section/name, so IdleTimeoutMinutes=… under [Display]
            // becomes Display/IdleTimeoutMinutes; lines without = get an empty key and are copied.
            String key = line.contains("=") ? section + "/" + line.substring(0, line.indexOf('=')) : "";
            // The database URL is always replaced; a listed key keeps its name= part and takes the
            // new value.
            ini.add(key.equals("Database/Url") ? "Url=" + url
                    : keys.containsKey(key) ? line.substring(0, line.indexOf('=') + 1) + keys.get(key) : line);
        }
        Path file = dir.resolve("pcpos7.ini");
        Files.write(file, ini, StandardCharsets.UTF_8);
        MainApplication.main(new String[] {file.toString()});
        // Polls until the program has set its main frame.
        return await("the main window", () -> AppConfig.getMainFrame());
    }

    static void addOperator(String url, String login, String first, String family, String password,
            String roles) throws Exception {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Login", login));
        params.add(DbUtil.param("FirstName", first));
        params.add(DbUtil.param("FamilyName", family));
        // The password is stored as OperatorLogin.digest of it, so the login form accepts the
        // plain text.
        params.add(DbUtil.param("PasswordHash", OperatorLogin.digest(password)));
        params.add(DbUtil.param("Roles", roles));
        // true as the last argument releases the session after the insert.
        DbUtil.execute(TestDb.open(url), "INSERT INTO Operator (Login, FirstName, FamilyName, PasswordHash,"
                + " Roles) VALUES (:Login, :FirstName, :FamilyName, :PasswordHash, :Roles)", params, "", true);
    }

    /** Logs the operator in at the start login and confirms the operator's window. */
    static void logInAtStart(String login, String password) throws Exception {
        JDialog dialog = dialog(LOGIN, false);
        logIn(dialog, login, password);
        gone(dialog);
        JDialog user = dialog("Operator", false);
        click(user, "OK");
        gone(user);
    }

    /** Types the login (null: leaves it) and password and presses the login button. */
    static void logIn(JDialog dialog, String login, String password) throws Exception {
        onEdt(() -> {
            if (login != null) {
                // Excludes the password field, which is itself a JTextField.
                find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(login);
            }
            find(dialog, JPasswordField.class, f -> true).setText(password);
            return null;
        });
        click(dialog, "Zaloguj");
    }

    /** Picks the item of the menu bar by its path of texts, later, as it may open a modal dialog. */
    static void menu(MainAppFrame frame, String... path) throws Exception {
        // Returns null until every item on the path exists, so await keeps polling while the menu
        // is built.
        JMenuItem item = await("menu " + String.join(" > ", path), () -> {
            MenuElement element = frame.getJMenuBar();
            JMenuItem found = null;
            for (String text : path) {
                found = null;
                // A missing menu bar gives no children, so the walk returns null.
                for (MenuElement child : element == null ? new MenuElement[0] : element.getSubElements()) {
                    // If two children share the text, the last one wins.
                    if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
                        found = (JMenuItem) child;
                    }
                }
                if (found == null) {
                    return null;
                }
                // A JMenu's items sit under its popup menu; a plain item ends the path.
                element = found instanceof JMenu ? ((JMenu) found).getPopupMenu() : found;
            }
            return found;
        });
        // doClick runs later on the event thread; the caller then waits for whatever it opens.
        SwingUtilities.invokeLater(item::doClick);
    }

    /** Presses the button later, as its action may open a modal dialog. */
    static void click(Container dialog, String text) throws Exception {
        AbstractButton button = onEdt(() -> button(dialog, text));
        assertNotNull(button, text);
        // Queued rather than invoked and awaited, since a modal dialog opened by the action would
        // block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    static void answer(JOptionPane pane, int value) throws Exception {
        onEdt(() -> {
            // Setting the value is what the pane's buttons do; the dialogs JOptionPane creates
            // close on that change.
            pane.setValue(value);
            return null;
        });
    }

    /** The showing dialog with the title, once it is there; withPane tells a message from a view. */
    static JDialog dialog(String title, boolean withPane) throws Exception {
        return await("dialog " + title, () -> findDialog(title, withPane));
    }

    static JDialog findDialog(String title, boolean withPane) {
        for (Window window : Window.getWindows()) {
            // Only showing dialogs count, and withPane must match whether the dialog holds a
            // JOptionPane.
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())
                    && (find((JDialog) window, JOptionPane.class, p -> true) != null) == withPane) {
                return (JDialog) window;
            }
        }
        return null;
    }

    static void gone(Window window) throws Exception {
        // Polls until the window no longer shows.
        await("closing " + window.getName(), () -> window.isShowing() ? null : true);
    }

    static JOptionPane optionPane(JDialog dialog) throws Exception {
        return onEdt(() -> find(dialog, JOptionPane.class, p -> true));
    }

    static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static List<String> labels(Container root) {
        List<JLabel> found = new ArrayList<>();
        collect(root, JLabel.class, found);
        // Labels with null text are skipped.
        return found.stream().map(JLabel::getText).filter(t -> t != null).collect(Collectors.toList());
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        // Gives the first match in collect's depth-first order, or null.
        return found.stream().filter(match).findFirst().orElse(null);
    }

    static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
        // Parents come before their children in the list.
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
    static <T> T await(String what, Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            // The check runs on the event thread; null means not yet.
            T value = onEdt(check);
            if (value != null) {
                return value;
            }
            // Waits 50 ms between tries.
            Thread.sleep(50);
        }
        // fail throws, so a timeout ends the test with the name of what was awaited.
        return fail("timed out waiting for " + what);
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Must not be called on the event thread itself, where invokeAndWait throws.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                // Checked and runtime exceptions are carried back and rethrown on the calling
                // thread.
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Only fields declared by the object's own class are found, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A port no program listens on now, for a stand-in to listen on. */
    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes on return, so the number can
        // be bound again.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }
}
