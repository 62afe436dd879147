/*
 * Lets the operator search saved sale receipts by number and pick one, or several when
 * useReceiptSource is set, for an invoice. build lays out the search row and the table and runs a
 * first search. search refills the table and the ids list together, so a row index is also an
 * index into ids. confirm maps the selected rows back through ids, loads each receipt and hands it
 * to the listener.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.pcpos7.application.main.AppMode;
import pl.com.galnolix.pcpos7.application.main.Icons;
import pl.com.galnolix.pcpos7.application.main.InputMode;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Dialog choosing the receipt (or, for the several-receipts key, the receipts) an invoice is issued
 * for: the saved receipts, newest first, whose number holds the text typed; the ones marked go to
 * the listener when confirmed.
 */
public class ReceiptSelectionDialog extends DialogView {

    private final ReceiptSelectionListener listener;
    private final boolean useReceiptSource;
    private final JTextField number = new JTextField(15);
    private final JTable table = new JTable();
    /**
     * Holds the document id of each table row at the same index, because the table shows only the
     * number, the date and the total.
     */
    private final List<DocumentId> ids = new ArrayList<>();

    /**
     * @param connection, fuelLoaded, receiptFilter, printBarcodeSystemNo, mode, storeType, inputMode,
     *        codeEnabled, codePrefixed the station's settings of the receipt search (the system
     *        number's barcode, the fuel data) that a search by the receipt's number has no use for
     * @param useReceiptSource several receipts may be chosen
     */
    public ReceiptSelectionDialog(ButtonFactory buttonFactory, ReceiptSelectionListener listener,
            Connection connection, boolean fuelLoaded, boolean receiptFilter,
            boolean printBarcodeSystemNo, AppMode mode, int storeType, boolean useReceiptSource,
            InputMode inputMode, boolean codeEnabled, boolean codePrefixed) {
        super(buttonFactory, useReceiptSource ? "Wybór wielu paragonów" : "Wybierz paragon");
        this.listener = listener;
        this.useReceiptSource = useReceiptSource;
    }

    @Override
    void build(JPanel content) {
        JPanel search = new JPanel(new FlowLayout(FlowLayout.LEFT));
        search.add(new JLabel("Numer paragonu:"));
        search.add(number);
        search.add(button("Szukaj", Icons.DETAILS, this::search));
        // Pressing Enter in the number field runs the same search as the button.
        number.addActionListener(e -> search());
        content.add(search, BorderLayout.NORTH);
        table.setSelectionMode(useReceiptSource ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        // The first search runs with an empty field, so the pattern is "%%" and the newest 200
        // saved receipts are listed.
        search();
    }

    /** The saved receipts whose number holds the text, newest first. */
    private void search() {
        // Each search puts in a fresh read-only model, so old rows and their selection go away
        // along with the cleared ids.
        DefaultTableModel model = new DefaultTableModel(new String[] {"Numer", "Data", "Wartość"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        ids.clear();
        // Finds only type 1 receipts that are not pending and are active, a null isActive counting
        // as active. At most 200 come back, newest first, with ReceiptId breaking ties; typing
        // "12" gives the pattern "%12%".
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT TOP 200 PosId, ReceiptId,"
                + " DocNr, OperationDate, TotalBrutto FROM Receipt WHERE Type = 1 AND IsPending = 0 AND COALESCE(isActive,"
                + " 1) = 1 AND DocNr LIKE :Number ORDER BY OperationDate DESC, ReceiptId DESC",
                List.of(DbUtil.param("Number", "%" + number.getText().trim() + "%")), null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                ids.add(PosCacheFactory.getInstance().fromParts(row.getInt("PosId"), row.getInt("ReceiptId")));
                model.addRow(new Object[] {row.getString("DocNr"),
                    ChangeSetFactory.fromDate(row.getDate("OperationDate")).format("yyyy-MM-dd HH:mm"),
                    Amount.of(row.getDecimal("TotalBrutto")).format(2)});
            }
        } finally {
            // The iterator is closed even if reading a row throws.
            rows.close();
        }
        table.setModel(model);
    }

    @Override
    void confirm() {
        // No sorter is set on the table, so selected view rows equal model rows and index ids
        // directly; getSelectedRows gives them in ascending order.
        int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            // Returns before super.confirm, so with nothing marked the listener is never called.
            buttonFactory.showInfo(title, "Wybierz paragon z listy.");
            return;
        }
        super.confirm();
        for (int row : rows) {
            listener.select(StoredReceipt.load(ids.get(row), MainApplication.getDatabase().getSession()));
        }
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public Component getFocusComponent() {
        return number;
    }
}
