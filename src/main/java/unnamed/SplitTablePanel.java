/*
 * Lays out two scroll panes in a BorderLayout, with the data table filling the centre and the
 * header-less totals table fixed below it; the getters expose the tables and panes so callers can
 * configure them further.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A data table above a totals table of the same columns. The totals pane scrolls sideways with
 * the data pane, so the columns stay aligned.
 */
class SplitTablePanel extends JPanel {

    private final ReportTable table;
    private final JTable summaryTable;
    private final JScrollPane tableScrollPane;
    private final JScrollPane summaryScrollPane;

    SplitTablePanel(ReportTable table, JTable summaryTable, int summaryRows) {
        super(new BorderLayout());
        this.table = table;
        this.summaryTable = summaryTable;
        tableScrollPane = new JScrollPane(table);
        summaryScrollPane = new JScrollPane(summaryTable);
        summaryTable.setTableHeader(null);
        // The height fits exactly summaryRows rows plus 4 pixels, e.g. 2 rows of 16 pixels give
        // 36; the width 0 is ignored because the SOUTH area always takes the full width.
        summaryScrollPane.setPreferredSize(new java.awt.Dimension(0, summaryRows * summaryTable.getRowHeight() + 4));
        summaryScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // The link is one-way: scrolling the data pane sideways moves the totals pane, but not the
        // reverse.
        tableScrollPane.getHorizontalScrollBar().addAdjustmentListener(
                e -> summaryScrollPane.getHorizontalScrollBar().setValue(e.getValue()));
        add(tableScrollPane, BorderLayout.CENTER);
        add(summaryScrollPane, BorderLayout.SOUTH);
    }

    ReportTable getTable() {
        return table;
    }

    JTable getSummaryTable() {
        return summaryTable;
    }

    JScrollPane getTableScrollPane() {
        return tableScrollPane;
    }

    JScrollPane getSummaryScrollPane() {
        return summaryScrollPane;
    }
}
