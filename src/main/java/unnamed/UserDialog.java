/*
 * ContentView that builds nothing until attach gives it a ViewHost. attach then sets the title and
 * fills the host's panel with two lines of text above a right-aligned OK button. The OK button
 * goes through close, which closes the host and lets go of it.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Permission;

/**
 * Shown after a login: the operator's name and rights, closed with OK.
 */
public class UserDialog implements ContentView {

    private final CashierClearing user;
    private final JButton ok = new JButton("OK");
    private ViewHost viewHost = null;

    /** frame is the window that shows the dialog (BaseFrame.showUserDialog). */
    public UserDialog(MainAppFrame frame, CashierClearing user) {
        this.user = user;
    }

    @Override
    public void attach(ViewHost viewHost) {
        this.viewHost = viewHost;
        viewHost.setTitle("Operator");
        viewHost.getContentPanel().setLayout(new BorderLayout());

        // the rights in the order and words of the frame's title
        String rights = "";
        if (user.getRights().has(Permission.CASHIER))
            rights += ", " + Messages2.getBundle().getString("TMainAppFrame.kasjer").trim();
        if (user.getRights().has(Permission.MANAGER))
            rights += ", " + Messages2.getBundle().getString("TMainAppFrame.kierownik").trim();
        if (user.getRights().has(Permission.SERVICE))
            rights += ", " + Messages2.getBundle().getString("TMainAppFrame.serwis").trim();
        if (user.getRights().has(Permission.SUPERVISOR))
            rights += ", " + Messages2.getBundle().getString("TMainAppFrame.nadzor").trim();

        JPanel text = new JPanel(new GridLayout(0, 1, 0, 6));
        text.setBorder(BorderFactory.createEmptyBorder(12, 16, 4, 16));
        text.add(new JLabel("Zalogowany operator: " + user.getName()));
        // Each right held adds ", " plus its trimmed bundle text, and substring(2) cuts the
        // leading separator. Example: cashier and manager rights give ", A, B", which is shown as
        // "A, B"; no rights give "", shown as "brak".
        text.add(new JLabel("Uprawnienia: " + (rights.isEmpty() ? "brak" : rights.substring(2))));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ok.addActionListener(e -> close(true));
        buttons.add(ok);

        viewHost.getContentPanel().add(text, BorderLayout.CENTER);
        viewHost.getContentPanel().add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Component getFocusComponent() {
        // Returned so that the host can put keyboard focus on OK.
        return ok;
    }

    @Override
    public void close(boolean ok) {
        // viewHost is cleared after closing, so a second close does nothing and no host is kept
        // once the dialog is gone.
        if (viewHost != null) {
            viewHost.close();
            viewHost = null;
        }
    }
}
