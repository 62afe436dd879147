/*
 * Extends the Swing table model with one extra query: the width of a column, by its index.
 */
package unnamed;

/**
 * The data table of a report window: its rows and visible columns, and the width each column
 * takes on screen (in pixels), which its printout and export follow.
 */
public interface ReportTableModel extends javax.swing.table.TableModel {

    int getColumnWidth(int column);
}
