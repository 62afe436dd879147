/*
 * Lists the station's open receipts in a read-only table and lets the operator recall one. attach
 * builds the table and buttons in the host's panel and loads the rows. refresh reads the open
 * receipts for this POS number again and fills the records list and the table rows in the same
 * order, so a selected row index picks its DataRecord. Recalling closes this view first and then
 * asks the frame to load the chosen receipt for the cashier.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The tab listing the receipts open at the station, from which the operator takes one over.
 */
public class ReceiptListView implements ContentView {

    private final MainAppFrame frame;
    private final CashierUser cashier;
    private final Object style;
    private final ReceiptConfirmAction confirmation;
    /**
     * Cells are never editable, so the table only shows rows and lets one be selected.
     */
    private final DefaultTableModel rows = new DefaultTableModel(new Object[] {"Czas", "Wartość", "Operator"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(rows);
    /**
     * Kept parallel to rows: table row i is record i here, and both are filled together in
     * refresh.
     */
    private final List<DataRecord> receipts = new ArrayList<>();
    private ViewHost host = null;

    /**
     * @param style the look of the list
     * @param confirmation asked before receipts are handed over
     */
    public ReceiptListView(MainAppFrame frame, CashierUser cashier, Object style,
            ReceiptConfirmAction confirmation) {
        this.frame = frame;
        this.cashier = cashier;
        this.style = style;
        this.confirmation = confirmation;
    }

    @Override
    public void attach(ViewHost host) {
        this.host = host;
        host.setTitle("Odłożone paragony");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // style must be an AppConfig.Style; any other type fails here with a ClassCastException.
        table.setFont(((AppConfig.Style) style).getFont());
        // Rows take the frame's row height but never drop below the table's own default.
        table.setRowHeight(Math.max(table.getRowHeight(), frame.getRowHeight()));
        JPanel content = host.getContentPanel();
        content.setLayout(new BorderLayout(4, 4));
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(frame.createButton("Przywołaj", Icons.RECEIPT, true, null, IconPosition.ICON_ON_LEFT, e -> takeOver()));
        buttons.add(frame.createButton("Zamknij", Icons.CLOSE, true, null, IconPosition.ICON_ON_LEFT, e -> close(false)));
        content.add(buttons, BorderLayout.SOUTH);
        refresh(true);
    }

    /** Reads the open receipts again. */
    @Override
    public void refresh(boolean force) {
        // Every call reads from the database again and rebuilds both the records and the table
        // rows from scratch.
        receipts.clear();
        receipts.addAll(MainApplication.getDatabase().getReceiptStore().getOpenReceipts(MainApplication.getPosNumber()));
        rows.setRowCount(0);
        for (DataRecord receipt : receipts) {
            rows.addRow(new Object[] {receipt.getDate("Creation"), receipt.getDecimal("TotalBrutto"),
                receipt.getString("PendingOwner")});
        }
    }

    /** Takes over the receipt chosen: it opens in a tab of its own, and this list closes. */
    private void takeOver() {
        int row = table.getSelectedRow();
        // -1 means no row is selected.
        if (row < 0) {
            frame.showInfo("Odłożone paragony", "Wybierz paragon.");
            return;
        }
        DataRecord receipt = receipts.get(row);
        // This list's tab closes before the recalled receipt opens in a tab of its own.
        close(true);
        frame.loadReceiptFromRequest(new ReceiptRequest(receipt.getString("ExternalId"), receipt.getId("DocId")), cashier);
    }

    @Override
    public void close(boolean force) {
        // host becomes null after the first close, so later calls do nothing.
        if (host != null) {
            host.close();
            host = null;
        }
    }
}
