/*
 * One-row table model whose columns follow the report's visible columns. Each cell is chosen by
 * its column's key: the quantity total under QUANTITY, the value total under DISCOUNT, "Razem" in
 * column 0 otherwise, and blank elsewhere. The totals setters fire a data change so that the row
 * repaints.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The totals row under the promotion usage report, in the report's visible columns: the total
 * quantity under the quantity, the total value of the promotions under the discount, and the
 * label in the first column.
 */
class TotalsTableModel extends AbstractTableModel {

    final ReportView owner;
    private final ArrayList<ColumnSpec> columns = new ArrayList<>();
    private CashbackAmount valueTotal;
    private CashbackAmount quantityTotal;

    TotalsTableModel(ReportView owner, ArrayList<ColumnSpec> columns, CashbackAmount valueTotal,
            CashbackAmount quantityTotal) {
        this.owner = owner;
        // The given list is copied, so later changes to the caller's list leave these columns
        // alone.
        this.columns.addAll(columns);
        this.valueTotal = valueTotal;
        this.quantityTotal = quantityTotal;
    }

    void setVisibleColumns(List keys) {
        columns.clear();
        // Kept columns follow the order of owner.createColumns(true), not the order of keys. A key
        // that matches no created column is silently ignored.
        for (ColumnSpec column : owner.createColumns(true)) {
            if (keys.contains(column.getKey())) {
                columns.add(column);
            }
        }
    }

    void setValueTotal(CashbackAmount valueTotal) {
        this.valueTotal = valueTotal;
        fireTableDataChanged();
    }

    void setQuantityTotal(CashbackAmount quantityTotal) {
        this.quantityTotal = quantityTotal;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return 1;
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
        Object key = columns.get(column).getKey();
        // Keys are compared by identity with the PromoReportColumn constants. A column whose key
        // is an equal but distinct object therefore falls through to the label branch.
        if (key == PromoReportColumn.QUANTITY) {
            return quantityTotal;
        }
        if (key == PromoReportColumn.DISCOUNT) {
            return valueTotal;
        }
        return column == 0 ? "Razem" : "";
    }
}
