/*
 * Shows the rows that a ListWorker reads as text in a read-only table, with a totals line below
 * it. setRows rebuilds the whole table on each call. It first records which documents were
 * selected, plus any ids queued by choose. It then replaces the rows and columns, sums every
 * column the totals dialog marks, and selects again the rows whose DocId matches. The rows list is
 * kept beside the table model, so a selected view row maps back to its DataRecord through
 * convertRowIndexToModel.
 */
package unnamed;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The table of a document list window with its totals, filled by the list's worker: below the
 * table the sum of each column the totals dialog marks as a total.
 */
public class ListPanel extends JPanel {

    private final ReceiptWorker receiptWorker;
    private final ListWorker listWorker;
    private final ListDialog totals;
    private final TicketListener documentListener;
    private final PosCache posCache;
    private final Rows model = new Rows();
    private final JTable table = new JTable(model);
    private final JLabel totalsLabel = new JLabel(" ");
    /**
     * Holds the rows in the same order as the table model's rows, because getSelectedRows indexes
     * into this list by model index. It must be replaced together with the model's rows.
     */
    private List<DataRecord> rows = new ArrayList<>();
    /**
     * Ids queued by choose wait here until the next setRows, which selects the matching rows and
     * empties the queue.
     */
    private final List<String> toChoose = new ArrayList<>();

    /** documentListener is told when a document of the list changes. */
    public ListPanel(ReceiptWorker receiptWorker, ListWorker listWorker, ListDialog totals,
            TicketListener documentListener, PosCache posCache) {
        super(new BorderLayout(4, 4));
        this.receiptWorker = receiptWorker;
        this.listWorker = listWorker;
        this.totals = totals;
        this.documentListener = documentListener;
        this.posCache = posCache;
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(totalsLabel, BorderLayout.SOUTH);
    }

    /** Whether several rows can be selected, e.g. to print them. */
    public void setSelectable(boolean selectable) {
        table.setSelectionMode(selectable ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
    }

    /** Chooses the documents of the ids (DocumentId's text) once they are shown. */
    void choose(List<?> ids) {
        for (Object id : ids) {
            // The ids are stored as text so they compare with String.valueOf of each row's DocId.
            toChoose.add(String.valueOf(id));
        }
    }

    /** Reads the documents of the list again. */
    void reload() {
        listWorker.reload(this, documentListener);
    }

    /**
     * Shows the rows in the columns (id → caption), with the sums of the list's total columns
     * (shown or not); the documents chosen before stay chosen.
     */
    void setRows(LinkedHashMap<String, String> columns, LinkedHashMap<String, String> all, List<DataRecord> rows) {
        // The queued ids are copied and the queue is emptied, so each queued id is selected in one
        // rebuild only.
        List<String> chosen = new ArrayList<>(toChoose);
        toChoose.clear();
        // The current selection is read before this.rows is replaced, because getSelectedRows
        // indexes the old list.
        for (DataRecord row : getSelectedRows()) {
            // A selected row without a DocId adds null, which later matches no row because only
            // rows that have a DocId are checked.
            chosen.add(row.has("DocId") ? String.valueOf(row.getValue("DocId")) : null);
        }
        this.rows = rows;
        model.setColumnIdentifiers(columns.values().toArray());
        model.setRowCount(0);
        // Totals are taken from the list of all columns, not only the shown ones, so a total
        // column hidden from the table is still summed.
        LinkedHashMap<String, BigDecimal> sums = new LinkedHashMap<>();
        for (String id : all.keySet()) {
            if (totals.isTotalFilter(id)) {
                sums.put(id, BigDecimal.ZERO);
            }
        }
        for (DataRecord row : rows) {
            List<Object> cells = new ArrayList<>();
            for (String id : columns.keySet()) {
                cells.add(text(row.has(id) ? row.getValue(id) : null));
            }
            model.addRow(cells.toArray());
            for (String id : sums.keySet()) {
                // Rows that lack the column or hold null in it are skipped; every other value is
                // read as a decimal and added.
                if (row.has(id) && row.getValue(id) != null) {
                    sums.put(id, sums.get(id).add(row.getDecimal(id)));
                }
            }
        }
        // The label starts with the row count, e.g. Razem (3) for three rows, followed by each
        // total column's caption and its sum formatted with the pattern 0.00.
        StringBuilder text = new StringBuilder("Razem (" + rows.size() + ")");
        for (Map.Entry<String, BigDecimal> sum : sums.entrySet()) {
            text.append("   ").append(all.get(sum.getKey())).append(": ")
                    .append(Amount.of(sum.getValue()).format("0.00"));
        }
        totalsLabel.setText(text.toString());
        // i is a model index. It is converted to a view index because selection intervals are
        // given in view indices.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).has("DocId") && chosen.contains(String.valueOf(rows.get(i).getValue("DocId")))) {
                int index = table.convertRowIndexToView(i);
                table.addRowSelectionInterval(index, index);
            }
        }
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            // Dates show to the minute with the pattern yyyy-MM-dd HH:mm. A new formatter is made
            // on each call.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // Decimals show through Amount with the pattern 0.00; every other value shows its
            // toString.
            return Amount.of((BigDecimal) value).format("0.00");
        }
        return value.toString();
    }

    /** The rows shown. */
    List<DataRecord> getRows() {
        return rows;
    }

    /** The rows selected, in the order shown. */
    List<DataRecord> getSelectedRows() {
        List<DataRecord> selected = new ArrayList<>();
        for (int index : table.getSelectedRows()) {
            // JTable returns view indices, and converting each one picks the right record even
            // when the view order differs from rows.
            selected.add(rows.get(table.convertRowIndexToModel(index)));
        }
        return selected;
    }

    /** The row selected first, or null when none is. */
    DataRecord getCurrentRow() {
        List<DataRecord> selected = getSelectedRows();
        return selected.isEmpty() ? null : selected.get(0);
    }

    /** The table of the rows. */
    JTable getTable() {
        return table;
    }

    /** Tells the list's filter that the document changed (e.g. its payments in its details). */
    void documentChanged(DocumentId id) {
        documentListener.onDocumentChanged(id);
    }

    /** The rows as the table shows them, and as they are exported. */
    ReportTableModel getModel() {
        return model;
    }

    /** The rows of the table as texts; an export takes each column's width from the table. */
    private final class Rows extends DefaultTableModel implements ReportTableModel {
        @Override
        public boolean isCellEditable(int row, int column) {
            // No cell can be edited; the table only shows text.
            return false;
        }

        @Override
        public int getColumnWidth(int column) {
            // The width is read from the table as it is now, so an export follows the column
            // widths on screen.
            return table.getColumnModel().getColumn(column).getWidth();
        }
    }
}
