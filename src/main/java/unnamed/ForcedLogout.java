/*
 * Swing view shown in a ViewHost for choosing a cashier to log out. attach titles the host, fills
 * a read-only table from Operator sorted by login, with a logged-in column from
 * CashierSessionChecker, and adds two buttons that both call close. After the host closes, the
 * caller reads isCancelled and getOperator; only a confirmed selection changes either.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.dbcontrollers.pospremium.OperatorController;
import pl.com.galnolix.pcpos7.application.main.CashierSessionChecker;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The choice of the cashier of an emergency logout: the operators, each with whether a station
 * keeps them logged in. It ends cancelled unless an operator is chosen and confirmed.
 */
public class ForcedLogout implements ContentView {

    private final CashierSessionChecker checker;
    private final AppLogger logger;
    /**
     * Runs parallel to the table rows: row i of model shows operators.get(i), and close relies on
     * that. attach fills both lists together.
     */
    private final List<CashierClearing> operators = new ArrayList<>();
    /**
     * Cells are read-only, so the table serves only to pick a row.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Operator", "Zalogowany"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    /**
     * Starts as the operator passed in and is replaced only on a confirmed selection, so after a
     * cancel getOperator returns the one passed in.
     */
    private CashierClearing operator;
    /**
     * Starts true, so every way of closing other than a confirmed selection counts as a cancel.
     */
    private boolean cancelled = true;
    /**
     * Null before attach and after close, so calling close twice closes the host only once.
     */
    private ViewHost host = null;

    /** @param operator the operator given until one is chosen */
    ForcedLogout(CashierClearing operator, CashierSessionChecker checker, AppLogger logger) {
        this.operator = operator;
        this.checker = checker;
        this.logger = logger;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle(Messages2.getBundle().getString("TMainAppFrame.Awaryjne_wylogowanie_kasjera"));
        DbSession session = MainApplication.getDatabase().getSession();
        try {
            DeviceIterator rows = DbUtil.query(session, "SELECT OperatorId FROM Operator ORDER BY Login",
                    DbUtil.newParams(), null, false);
            try {
                while (rows.hasNext()) {
                    // Each id goes through PosCacheFactory and OperatorController, and checker is
                    // asked about each operator in turn for the logged-in column.
                    DocumentId id = PosCacheFactory.getInstance().fromInt(rows.next().getInt("OperatorId"));
                    CashierClearing cashier = OperatorLogin.userOf(id, OperatorController.getOperator(session, id, false));
                    operators.add(cashier);
                    model.addRow(new Object[] {cashier.getName(), checker.isLoggedIn(cashier) ? "tak" : "nie"});
                }
            } finally {
                rows.close();
            }
        } catch (DbException | ConfigException e) {
            // A database or configuration failure keeps the operators read so far; the view is
            // still built with them.
            logger.log(Level.WARNING, "Lista operatorów", e);
        }
        // Single selection, so getSelectedRow points at one operator.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout());
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("Wyloguj");
        ok.addActionListener(e -> close(true));
        JButton cancel = new JButton("Anuluj");
        cancel.addActionListener(e -> close(false));
        buttons.add(ok);
        buttons.add(cancel);
        content.add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(420, 320);
    }

    /** ok takes the operator chosen, when there is one. */
    @Override
    public void close(boolean ok) {
        // No row sorter is set here, so the selected view row is also the index into operators.
        int row = table.getSelectedRow();
        // Confirming with no row selected closes the view as cancelled.
        if (ok && row >= 0) {
            operator = operators.get(row);
            cancelled = false;
        }
        if (host != null) {
            host.close();
            host = null;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public CashierClearing getOperator() {
        return operator;
    }
}
