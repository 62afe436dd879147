/*
 * Listens to width changes of one data-table column and copies each new width to the column at the
 * same index of the owner's summary table, so the two tables stay aligned when a column is
 * resized.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

/**
 * Keeps a column of the totals table as wide as the same column of the data table.
 */
class ColumnWidthListener implements PropertyChangeListener {

    final ReportView owner;
    final int column;

    ColumnWidthListener(ReportView owner, int column) {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Only the width property is copied; the index check skips a summary table with fewer
        // columns, where getColumn would otherwise throw.
        if ("width".equals(e.getPropertyName())
                && column < owner.splitTablePanel.getSummaryTable().getColumnModel().getColumnCount()) {
            TableColumn summary = owner.splitTablePanel.getSummaryTable().getColumnModel().getColumn(column);
            summary.setPreferredWidth((Integer) e.getNewValue());
            summary.setWidth((Integer) e.getNewValue());
        }
    }
}
