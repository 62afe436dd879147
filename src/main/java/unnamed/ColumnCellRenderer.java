/*
 * Renders report cells. CashbackAmount values are turned into text with two decimals before the
 * default renderer draws them, and each cell is aligned as the report's data model says for its
 * column.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a cell of the report in its column's alignment; amounts with two decimals.
 */
class ColumnCellRenderer extends DefaultTableCellRenderer {

    final ReportView owner;

    ColumnCellRenderer(ReportView owner) {
        this.owner = owner;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value instanceof CashbackAmount
                ? ((CashbackAmount) value).format(2) : value, isSelected, hasFocus, row, column);
        // Alignment is set on every call, after super, because this one renderer instance is
        // reused for every cell and column.
        setHorizontalAlignment(owner.dataModel.getColumnAlignment(column));
        return this;
    }
}
