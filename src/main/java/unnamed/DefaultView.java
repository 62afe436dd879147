package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pl.com.galnolix.pcpos7.application.main.Icons;

import pl.com.galnolix.pcpos7.application.main.MainView;
import pl.com.galnolix.pcpos7.application.main.ViewMode;

/**
 * The main view of the ordinary POS: the operator's documents in the tabs of the main window, and
 * beside them the keys of the sale: a new receipt in each of its forms, the parked receipts, the
 * cash and shift operations and the fiscal printer's.
 */
public class DefaultView implements MainView {

    private final MainAppFrame frame;
    private JPanel keys = null;

    public DefaultView(MainAppFrame frame) {
        this.frame = frame;
    }

    /** Brings the window to the front; the full cashier's view fills the screen when allowed. */
    @Override
    public void show(CashierClearing user, ViewMode mode) {
        frame.getLogger().log(Level.INFO, "Widok główny: " + user.getName() + " (" + mode + ")");
        if (keys == null) {
            keys = new JPanel(new GridLayout(0, 1, 4, 4));
            key("Nowy paragon", e -> frame.createReceipt(true, null));
            key("Paragon z notatką", e -> {
                String note = JOptionPane.showInputDialog(frame, "Notatka", "Paragon z notatką", JOptionPane.QUESTION_MESSAGE);
                if (note != null) {
                    frame.createReceiptWithNote(note, null);
                }
            });
            key("Stolik", e -> {
                String table = JOptionPane.showInputDialog(frame, "Numer stolika", "Stolik", JOptionPane.QUESTION_MESSAGE);
                if (table != null && table.trim().matches("\\d+")) {
                    frame.createReceiptForTable(true, null, Integer.parseInt(table.trim()));
                }
            });
            key("Odłożone paragony", e -> frame.handleReceiptTab(true, null));
            key(Messages2.getBundle().getString("TMainAppFrame.Wplata"), e -> frame.runCashOperation(ReceiptType.PAY_IN));
            key(Messages2.getBundle().getString("TMainAppFrame.Wyplata"), e -> frame.runCashOperation(ReceiptType.PAY_OUT));
            key(Messages.getBundle().getString("TMainAppFrame.Zamkniecie_zmiany_kasjera"), e -> frame.closeShift(null, true));
            key(Messages.getBundle().getString("TMainAppFrame.Raport_dobowy"), e -> frame.printDailyFiscalReport(true, true));
            key(Messages2.getBundle().getString("TMainAppFrame.Otwarcie_szuflady"), e -> frame.openCashDrawer());
            key("Wysuw papieru", e -> frame.feedPaper());
            frame.getContentPane().add(keys, BorderLayout.EAST);
        }
        if (mode == ViewMode.CASHIER_FULL && frame.isFullscreenEnabled()) {
            frame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        frame.setVisible(true);
        frame.toFront();
        frame.refreshView();
    }

    /**
     * Asks every document to close, the last tab first. A view that closes removes its tab; the
     * tab of one that stays open is removed only when forced.
     */
    @Override
    public void close(boolean force) {
        DocumentTabs tabs = frame.getDocumentTabs();
        for (int i = frame.getTabCount() - 1; i >= 0; i--) {
            if (i >= frame.getTabCount()) {
                continue;
            }
            ContentView view = tabs.getView(i);
            view.close(force);
            if (force && i < frame.getTabCount() && tabs.getView(i) == view) {
                frame.closeTab(i);
            }
        }
    }

    @Override
    public boolean areTabsClosed() {
        return frame.getTabCount() == 0;
    }

    @Override
    public boolean isArchiveMode() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void refresh() {
        frame.refreshView();
    }

    private void key(String text, ActionListener action) {
        keys.add(frame.createButton(text, Icons.RECEIPT, true, null, IconPosition.ICON_ON_LEFT, action));
    }
}
