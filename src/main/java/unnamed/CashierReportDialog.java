/*
 * Passes DayReports.rows a query of sales receipts joined to their items and operators and grouped
 * by operator name, together with a three-column model and the day fields.
 */
package unnamed;

import java.sql.Connection;

/**
 * The cashier report window over a connection to the database: for each cashier, the number of
 * the day's receipts and their value.
 */
public class CashierReportDialog extends ColumnReportView {

    /** @param option whether rows of zero value are shown */
    public CashierReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        // Counting distinct PosId/ReceiptId pairs counts each receipt once although the item join
        // repeats it, while SUM adds every item, so a receipt of three items counts 1. A null
        // isActive counts as active, and the LEFT JOIN keeps receipts with no matching operator.
        super(frame, DayReports.rows(connection, "SELECT CONCAT(o.FirstName, ' ', o.FamilyName) AS OperatorName,"
                + " COUNT(DISTINCT CONCAT(d.PosId, '/', d.ReceiptId)) AS ReceiptCount, SUM(i.TotalBrutto) AS ValueSold"
                + " FROM Receipt d JOIN ReceiptItem i ON i.PosId = d.PosId AND i.ReceiptId = d.ReceiptId"
                + " LEFT JOIN Operator o ON o.OperatorId = d.OperatorId"
                + " WHERE COALESCE(d.isActive, 1) = 1 AND d.OperationDate BETWEEN :DateFrom AND :DateTo"
                + " AND " + ReportQueries.SALES
                + " GROUP BY o.FirstName, o.FamilyName ORDER BY OperatorName"), "Raport kasjerów", option,
                new ColumnReportModel(ReportType.ReportCashier, new String[] {
                    ColumnReportModel.column("OperatorName", "Kasjer"), ColumnReportModel.column("ReceiptCount", "Liczba dokumentów"),
                    ColumnReportModel.column("ValueSold", "Wartość")}, true), null, DayReports.fields());
    }
}
