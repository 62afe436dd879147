/*
 * Static helpers shared by the day reports. rows wraps the given connection in a DbSession and
 * runs the report's SQL bound to today, from midnight to 23:59:59. fields builds the day label
 * shown with the report.
 */
package unnamed;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * The reports of the current day that the frame opens over a connection to the database
 * (CashierReportDialog, PaymentsReportDialog, PosAdminReportDialog, SalesReportDialog): the rows of their query over
 * the day's active receipts, and the day as the report's parameter.
 */
final class DayReports {

    private DayReports() {
    }

    /** The rows of the SQL over the day, :DateFrom to :DateTo. */
    static DeviceIterator rows(Connection connection, String sql) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("DateFrom", start().toDate()));
        params.add(DbUtil.param("DateTo", end().toDate()));
        // false keeps the session open after the cursor closes, so the connection stays with its
        // owner; closing the cursor closes only the statement.
        return DbUtil.query(session(connection), sql, params, null, false);
    }

    /** @throws DbException when the connection can't be used */
    static DbSession session(Connection connection) {
        try {
            return DbSession.of(connection);
        } catch (DbConnectionException ex) {
            // Rethrown as the unchecked DbException, so callers need not declare the checked
            // exception.
            throw new DbException(ex.getMessage(), ex);
        }
    }

    static ChangeSet start() {
        // Computed from the current time on each call, so a report opened after midnight covers
        // the new day.
        return ChangeSetFactory.now().startOfDay();
    }

    /** The last second of the day. */
    static ChangeSet end() {
        ChangeSet end = start();
        end.setTime(23, 59, 59);
        return end;
    }

    static FormField[] fields() {
        // The label shows today's date as yyyy-MM-dd, the same day that rows queries.
        return new FormField[] {LabelFactory.createLabel("Dzień", ChangeSetFactory.now().format("yyyy-MM-dd"))};
    }
}
