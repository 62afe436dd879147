/*
 * Feeds ColumnReportView with a per-pos sales summary run over the given connection.
 */
package unnamed;

import java.sql.Connection;

/**
 * The PosAdmin report window over a connection to the database: for each station (PosId), the
 * number of the day's receipts and their value.
 */
public class PosAdminReportDialog extends ColumnReportView {

    /** @param option whether rows of zero value are shown */
    public PosAdminReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        // The item join lets SUM add item gross totals while COUNT(DISTINCT) counts each receipt
        // once; a null isActive counts as active, ReportQueries.SALES adds its condition, and the
        // column keys match the SELECT aliases.
        super(frame, DayReports.rows(connection, "SELECT d.PosId AS PosNumber, COUNT(DISTINCT d.ReceiptId) AS ReceiptCount,"
                + " SUM(i.TotalBrutto) AS ValueSold"
                + " FROM Receipt d JOIN ReceiptItem i ON i.PosId = d.PosId AND i.ReceiptId = d.ReceiptId"
                + " WHERE COALESCE(d.isActive, 1) = 1 AND d.OperationDate BETWEEN :DateFrom AND :DateTo"
                + " AND " + ReportQueries.SALES
                + " GROUP BY d.PosId ORDER BY d.PosId"), "Raport stanowisk", option,
                new ColumnReportModel(ReportType.ReportPos, new String[] {ColumnReportModel.column("PosNumber", "Stanowisko"),
                    ColumnReportModel.column("ReceiptCount", "Liczba dokumentów"), ColumnReportModel.column("ValueSold", "Wartość")},
                        true), null, DayReports.fields());
    }
}
