/*
 * Builds the day's payments report from one SQL query, grouped and ordered by payment form name.
 * Each payment's value less its change counts positive, and on a pay-out receipt it counts
 * negative. Inactive receipts and payments without a value are left out. The columns, title and
 * date fields are handed to ColumnReportView.
 */
package unnamed;

import java.sql.Connection;

/**
 * The payments report window over a connection to the database: for each form of payment, the
 * number of the day's receipts paid with it and the amount taken, less the change given and the
 * pay-outs.
 */
public class PaymentsReportDialog extends ColumnReportView {

    /** @param option whether rows of zero value are shown */
    public PaymentsReportDialog(MainAppFrame frame, Connection connection, boolean option) {
        // Receipts are counted by PosId/ReceiptId, so two POS sharing a receipt number count
        // twice. Paid 100 with 20 change adds 80; a pay-out of 50 subtracts 50.
        super(frame, DayReports.rows(connection, "SELECT f.Name AS PaymentName, COUNT(DISTINCT CONCAT(d.PosId, '/', d.ReceiptId)) AS ReceiptCount,"
                + " SUM(CASE WHEN d.Type = " + ReceiptType.PAY_OUT.getCode() + " THEN -1 ELSE 1 END"
                + " * (p.Value - COALESCE(p.Change, 0))) AS ValueSold"
                + " FROM Receipt d JOIN ReceiptPayment p ON p.PosId = d.PosId AND p.ReceiptId = d.ReceiptId"
                + " LEFT JOIN PaymentForm f ON f.PaymentFormId = p.PaymentFormId"
                + " WHERE COALESCE(d.isActive, 1) = 1 AND p.Value IS NOT NULL AND d.OperationDate BETWEEN :DateFrom AND :DateTo"
                + " GROUP BY f.Name ORDER BY f.Name"), "Raport płatności", option,
                new ColumnReportModel(ReportType.ReportPayments, new String[] {
                    ColumnReportModel.column("PaymentName", "Forma płatności"),
                    ColumnReportModel.column("ReceiptCount", "Liczba dokumentów"), ColumnReportModel.column("ValueSold", "Kwota")},
                        true), null, DayReports.fields());
    }
}
