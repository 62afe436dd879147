/*
 * Feeds a column report view with the items of the day's receipts. The constructor passes the
 * report model, the title, the fields, and a row iterator that receipts builds from the connection
 * before the superclass constructor runs.
 */
package unnamed;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * The sales report window over a connection to the database: the products sold on the current
 * day, summed as the sales report of the Raporty menu sums them.
 */
public class SalesReportDialog extends ColumnReportView {

    /** @param option whether rows of zero quantity and value are shown */
    public SalesReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        // The iterator comes from a static helper because no statements may run in a constructor
        // before super.
        super(frame, receipts(connection), "Wykaz sprzedanych towarów", option,
                (ColumnReportModel) ReportFactory.createReport(ReportType.ReportSale, true), null, DayReports.fields());
    }

    /** The items of the day's receipts, of all cashiers. */
    private static DeviceIterator receipts(Connection connection) {
        try {
            // The day's bounds come from DayReports; the other arguments are passed as fixed
            // values.
            return new ReportQueries(DayReports.session(connection)).getReceipts(DayReports.start(), DayReports.end(),
                    true, new ArrayList<>(), null, false);
        } catch (DataAccessException ex) {
            // Rethrown as DbException, which must be unchecked since receipts declares no throws.
            throw new DbException(ex.getMessage(), ex);
        }
    }
}
