/*
 * Adapts the promotion usage rows to a Swing table. A cell is the value the row holds under the
 * PromoReportColumn key of its column. The model works on its own copy of the column list, which
 * setVisibleColumns rebuilds from the owner's full set. setRows swaps the whole row list and tells
 * the table to redraw.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of the promotion usage report in the visible columns. The visible columns are chosen
 * from all the report's columns by their keys, in the report's order of columns.
 */
class DetailTableModel extends AbstractTableModel implements ReportTableModel {

    final ReportView owner;
    /**
     * The model's own list: the constructor copies the given columns into it, so later changes to
     * the caller's list do not reach it.
     */
    private final ArrayList<ColumnSpec> columns = new ArrayList<>();
    /**
     * Held by reference, not copied; the table redraws only when a new list is set through
     * setRows.
     */
    private List<PromotionUsage> rows;

    DetailTableModel(ReportView owner, ArrayList<ColumnSpec> columns, List<PromotionUsage> rows) {
        this.owner = owner;
        this.columns.addAll(columns);
        this.rows = rows;
    }

    /** The visible columns. */
    ArrayList<ColumnSpec> getColumns() {
        return columns;
    }

    /** Shows the columns whose keys are in the list. */
    void setVisibleColumns(List keys) {
        columns.clear();
        // The order follows owner.createColumns(true), not the order of the keys; a key repeated
        // in the list still yields a single column.
        for (ColumnSpec column : owner.createColumns(true)) {
            if (keys.contains(column.getKey())) {
                columns.add(column);
            }
        }
    }

    void setRows(List<PromotionUsage> rows) {
        this.rows = rows;
        // Tells the JTable that every row may have changed, so it reads the count and the cells
        // again.
        fireTableDataChanged();
    }

    @Override
    public int getColumnWidth(int column) {
        // Every visible column must be a ReportColumnSpec; the width and alignment come from that
        // subtype.
        return ((ReportColumnSpec) columns.get(column)).getWidth();
    }

    int getColumnAlignment(int column) {
        return ((ReportColumnSpec) columns.get(column)).getAlignment();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getName();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column keys must be PromoReportColumn values, since each one selects the value in the
        // row.
        return rows.get(row).get((PromoReportColumn) columns.get(column).getKey());
    }
}
