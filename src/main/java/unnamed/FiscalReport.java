/*
 * Wraps the station's FiscalPrinter for the daily report. hasSales, print and needsConfirmation
 * ask the printer, and finish inserts the DailyReport row that FiscalDocsWorker uses as the end of
 * a report's receipts. The class holds only the printer, so the caller must keep the order of the
 * calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The daily fiscal report of the station: printed on the fiscal printer from its day's totals,
 * then kept in table DailyReport (the moment and the station), which tells the time of the last
 * report.
 */
public class FiscalReport {

    private final FiscalPrinter printer;

    public FiscalReport(FiscalPrinter printer) {
        this.printer = printer;
    }

    /** Whether the printer has sales since its last daily report. */
    public boolean hasSales() throws FiscalReportException {
        return printer.hasSales();
    }

    public void print() throws FiscalReportException {
        try {
            printer.printDailyReport();
        } catch (PrinterException e) {
            // A printer failure becomes FISCAL_REPORT_PRINT_ERROR with the printer's message, and
            // the cause is kept.
            throw new FiscalReportException(FiscalReportErrorCode.FISCAL_REPORT_PRINT_ERROR, e.getMessage(), e);
        }
    }

    /** Whether the cashier must confirm the printout: the printer did not tell that it printed it whole. */
    public boolean needsConfirmation() throws FiscalReportException {
        return !printer.isDailyReportDone();
    }

    /** Keeps the report as done now. */
    public void finish() throws FiscalReportException {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // The row holds this station's number and the machine's clock at the time of the call.
        // Receipts up to that moment fall into this report's totals in the fiscal documents list.
        params.add(DbUtil.param("PosNumber", MainApplication.getPosNumber()));
        params.add(DbUtil.param("ReportTime", new Date()));
        try {
            DbUtil.execute(MainApplication.getDatabase().getSession(),
                    "INSERT INTO DailyReport (PosNumber, ReportTime) VALUES (:PosNumber, :ReportTime)", params, "", false);
        } catch (DbException e) {
            // A database failure is wrapped the same way, with its own message and cause.
            throw new FiscalReportException(FiscalReportErrorCode.FISCAL_REPORT_PRINT_ERROR, e.getMessage(), e);
        }
    }
}
