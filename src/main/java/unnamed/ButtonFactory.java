/*
 * The views program against this interface instead of the frame itself. They get their widgets
 * from it, put themselves on screen through showDialog or showView, report through the message and
 * question methods, and get operator authorisation and progress windows from it. Values shared
 * across views go in the session map, and the action stack tells which view is in front. Every
 * method takes the title before the text.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Deque;
import java.util.Map;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.Icons;

/**
 * What the views see of the main window: it makes their buttons and fields, shows their dialogs
 * and messages, and keeps the values of the operator's session.
 */
public interface ButtonFactory {

    /** A button with the icon in the program's button size, on the side given. */
    ActionButton createButton(Icons icon, IconPosition position);

    /** A button with the icon of size pixels. */
    ActionButton createSizedButton(Icons icon, IconPosition position, int size);

    /**
     * A button of a list window with its text and icon, run by the action.
     *
     * @param settings the look of the list windows' buttons
     */
    ActionButton createButton(String text, Icons icon, boolean enabled, Object settings, IconPosition position,
            ActionListener action);

    /**
     * A field made here can be passed as the target to createKeyboard.
     */
    JTextField createTextField();
    /**
     * The on-screen keyboard typing into the field.
     *
     * @param owner the window the keyboard belongs to, or null for the view's own
     * @param letters whether it has the letters' keys
     * @param flag1 .. flag2 options of the keyboard that a plain one has no use for
     */
    VirtualKeyboard createKeyboard(Component owner, JTextField target, boolean letters, boolean flag1, boolean flag2);

    /**
     * JPasswordField extends JTextField, so a password field from here can also be the target of
     * createKeyboard.
     */
    JPasswordField createPasswordField();

    /** Shows the view in a dialog window; a modal one returns when the window is closed. */
    void showDialog(ContentView view, boolean modal);

    /** Shows the view in the main window. */
    void showView(ContentView view, boolean modal);

    /**
     * showMessage, showInfo, showWarning and showError all take a title and then the text; the
     * overload below adds a cause that is logged with the error.
     */
    void showMessage(String title, String message);

    /**
     * ButtonActionOne uses this to ask for a document to be selected before a reprint.
     */
    void showInfo(String title, String message);

    void showWarning(String title, String message);

    void showError(String title, String message);

    /** Shows the error and logs it with its cause. */
    void showError(String title, String message, Throwable cause);

    /** Asks the question; the answer is YES or NO. */
    Answer ask(String title, String question);

    /** Shows a message a field of a view sends, e.g. that its value is wrong. */
    void sendMessage(String sender, String message);

    /**
     * Views can write to this logger directly, in addition to what showError logs with its cause.
     */
    AppLogger getLogger();

    /**
     * Asks for the operator who authorises the function: one with a right of those marked.
     *
     * @param operatorId the operator who must authorise it; 0 for any
     * @return the operator's user, or null when the function is not authorised
     */
    CashierUser authenticateCashier(String title, int operatorId, boolean cashier, boolean manager, boolean service,
            boolean supervisor);

    /**
     * Shows a progress window of a work of maximum steps (0: of unknown length) with the button
     * that stops it.
     *
     * @param flag1 .. flag4 options of the window that a plain progress window has no use for
     */
    ProgressWindow showProgressWindow(String title, int maximum, boolean flag1, boolean flag2, boolean flag3,
            boolean flag4, ActionButton abortButton);

    /** Values kept for the operator's session, e.g. the last car licence plate entered. */
    Map<String, String> getSession();

    /** The keys of the views shown, the top one being the view in front. */
    Deque<ActionHandler> getActionStack();
}
