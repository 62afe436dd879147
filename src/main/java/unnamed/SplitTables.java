/*
 * Wraps the data model in a ReportTable and the totals model in a plain JTable, then joins them in
 * a SplitTablePanel sized for summaryRows total rows.
 */
package unnamed;

import javax.swing.JTable;

/**
 * Makes the split data/totals table panel of a report.
 */
final class SplitTables {

    private SplitTables() {
    }

    /** The data table over the data model, the totals table of summaryRows rows under it. */
    static SplitTablePanel create(javax.swing.table.TableModel dataModel, javax.swing.table.TableModel totalsModel,
            int summaryRows) {
        return new SplitTablePanel(new ReportTable(dataModel), new JTable(totalsModel), summaryRows);
    }
}
