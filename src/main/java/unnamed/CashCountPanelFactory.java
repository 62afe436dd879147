/*
 * Builds the dialog for the cash count of a shift. The drawer record's Open flag decides at attach
 * time whether the shift is being opened or closed. On close, the expected cash is shown next to
 * the counted field. Confirm parses the counted amount and either opens a shift with it or closes
 * the current shift. The dialog closes only after that call succeeds; parse and shift-close errors
 * are shown while it stays open.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Makes the cash count of the opening or the close of a cashier's shift: the cash counted in the
 * drawer opens the shift with it, or closes the shift and prints the cashier's report.
 */
public final class CashCountPanelFactory {

    private CashCountPanelFactory() {
    }

    /**
     * Each call returns a new anonymous view with its own input field and host.
     */
    public static ContentView create(MainAppFrame frame, DataRecord drawerDocument, CashCountOptions options) {
        return new ContentView() {
            private final JTextField counted = new JTextField(10);
            private ViewHost host = null;

            @Override
            public void attach(ViewHost host) {
                this.host = host;
                // The Open flag is read once when the view is attached and passed to confirm, so
                // it does not change while the dialog is open.
                boolean open = drawerDocument.getBoolean("Open");
                host.setTitle(open ? "Otwarcie zmiany" : "Zamknięcie zmiany - rozliczenie kasjera");
                JPanel content = host.getContentPanel();
                content.setLayout(new BorderLayout(4, 4));
                JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
                if (!open) {
                    fields.add(new JLabel("Gotówka wg dokumentów"));
                    // The expected cash, shown with two decimals, appears only when the shift is
                    // being closed.
                    fields.add(new JLabel(Amount.of(drawerDocument.getDecimal("ExpectedCash")).format(2)));
                }
                fields.add(new JLabel("Gotówka policzona w szufladzie"));
                fields.add(counted);
                content.add(fields, BorderLayout.CENTER);
                JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                buttons.add(frame.createButton("Zatwierdź", Icons.CONFIRM, true, null, IconPosition.ICON_ON_LEFT,
                        e -> confirm(open)));
                buttons.add(frame.createButton("Anuluj", Icons.CANCEL, true, null, IconPosition.ICON_ON_LEFT,
                        e -> close(false)));
                content.add(buttons, BorderLayout.SOUTH);
            }

            @Override
            public Component getFocusComponent() {
                return counted;
            }

            private void confirm(boolean open) {
                try {
                    // The text goes through the program's value parser; a malformed number ends in
                    // the NumberFormatException branch below.
                    CashbackAmount cash = (CashbackAmount) MainApplication.getValueParser().parse(counted.getText());
                    // Negative amounts are refused, while zero is accepted.
                    if (cash.isNegative()) {
                        frame.showError("Gotówka", "Kwota nie może być ujemna.");
                        return;
                    }
                    if (open) {
                        MainApplication.getCashierContext().openShift(cash);
                    } else {
                        // Closing is done on the current shift with the counted cash, and it may
                        // throw ShiftCloseException.
                        MainApplication.getCashierContext().getCurrentShift().close(cash);
                    }
                    // The dialog closes only after the shift call succeeds; on either error it
                    // stays open for another try.
                    close(true);
                } catch (NumberFormatException e) {
                    frame.showError("Gotówka", "Nieprawidłowa kwota.");
                } catch (ShiftCloseException e) {
                    frame.showError("Zmiana kasjera", e.getMessage());
                }
            }

            @Override
            public void close(boolean ok) {
                // Closing twice is harmless: the host is cleared after the first close.
                if (host != null) {
                    host.close();
                    host = null;
                }
            }
        };
    }
}
