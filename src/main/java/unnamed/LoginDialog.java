/*
 * Builds the login content inside a ViewHost and checks credentials through OperatorLogin. In
 * normal mode the typed login and password go to login. In locked mode the login field is fixed to
 * the locked operator and only verify runs. close is the single exit: it drops the host, so a
 * second close does nothing, and it runs onCancel only when no login took place. onLogin is called
 * after the dialog has closed.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.security.auth.login.FailedLoginException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The operator login, at the start of the program and to change the operator, or the unlock of a
 * locked session, which asks only for the password of the operator logged in. A refused login
 * shows a message and leaves the dialog open with the password cleared.
 */
public class LoginDialog implements ContentView {

    private final BaseFrame frame;
    private final OperatorLogin accounts;
    private final Operator locked;
    private final Consumer<Operator> onLogin;
    private final Runnable onCancel;
    private final JTextField loginField = new JTextField(15);
    private final JPasswordField passwordField = new JPasswordField(15);
    /**
     * Set by attach and cleared by the first close, so later close calls are ignored.
     */
    private ViewHost viewHost = null;

    /**
     * @param locked the operator of a locked session, or null when any operator may log in
     * @param onLogin gets the operator once the dialog has closed after a login
     * @param onCancel runs when the dialog is closed without a login; null leaves the cancel
     *        button out and keeps the dialog open until a login
     */
    public LoginDialog(BaseFrame frame, OperatorLogin accounts, Operator locked,
            Consumer<Operator> onLogin, Runnable onCancel) {
        this.frame = frame;
        this.accounts = accounts;
        this.locked = locked;
        this.onLogin = onLogin;
        this.onCancel = onCancel;
    }

    @Override
    public void attach(ViewHost viewHost) {
        this.viewHost = viewHost;
        viewHost.setTitle(locked == null ? "Logowanie operatora" : "Sesja zablokowana");
        viewHost.getContentPanel().setLayout(new BorderLayout());

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(12, 12, 4, 12));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        // The caption follows how accounts identifies operators: by number or by name.
        fields.add(new JLabel(accounts.isByNumber() ? "Numer operatora:" : "Operator:"), gbc);
        fields.add(loginField, gbc);
        gbc.gridy = 1;
        fields.add(new JLabel("Hasło:"), gbc);
        fields.add(passwordField, gbc);
        if (locked != null) {
            // only the operator logged in can unlock the session
            loginField.setText(locked.getUser(false).getName());
            loginField.setEditable(false);
        }
        // Enter in the login field moves to the password field, and Enter in the password field
        // logs in.
        loginField.addActionListener(e -> passwordField.requestFocusInWindow());
        passwordField.addActionListener(e -> logIn());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("Zaloguj");
        ok.addActionListener(e -> logIn());
        buttons.add(ok);
        if (onCancel != null) {
            JButton cancel = new JButton("Anuluj");
            cancel.addActionListener(e -> close(false));
            buttons.add(cancel);
        }

        viewHost.getContentPanel().add(fields, BorderLayout.CENTER);
        viewHost.getContentPanel().add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Component getFocusComponent() {
        // Focus starts where typing is needed: the login field, or the password field when the
        // name is fixed.
        return locked == null ? loginField : passwordField;
    }

    /** A locked session cannot be closed without the password. */
    @Override
    public boolean isCloseable() {
        return onCancel != null;
    }

    /** Closing without a login (the cancel button or the window's close button) is a cancel. */
    @Override
    public void close(boolean ok) {
        if (viewHost != null) {
            viewHost.close();
            // The host is cleared before onCancel runs, so any repeated close returns at once.
            viewHost = null;
            if (!ok && onCancel != null) {
                onCancel.run();
            }
        }
    }

    private void logIn() {
        String password = new String(passwordField.getPassword());
        try {
            Operator operator;
            if (locked == null) {
                operator = accounts.login(loginField.getText(), password);
            } else {
                // verify returns nothing; the session's own operator is passed on once verify has
                // not thrown.
                accounts.verify(locked, password);
                operator = locked;
            }
            // The dialog closes first, with ok true so onCancel does not run, and then onLogin
            // gets the operator.
            close(true);
            onLogin.accept(operator);
        } catch (FailedLoginException e) {
            // Both failure kinds leave the dialog open. A refused login shows the exception's own
            // message, and a database error gets a prefix.
            refuse(e.getMessage());
        } catch (DbConnectionException | DbException e) {
            refuse("Błąd bazy danych: " + e.getMessage());
        }
    }

    private void refuse(String message) {
        frame.showError("Logowanie operatora", message);
        // Only the password is cleared; the login name stays for another try.
        passwordField.setText("");
        passwordField.requestFocusInWindow();
    }
}
