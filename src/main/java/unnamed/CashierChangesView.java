/*
 * Feeds a column report with one operator's shifts. The query runs during the constructor's call
 * to super, and the model names the four CashierShift columns with their captions. The title
 * carries the operator's name and marks archive views.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The preview of the cashiers' shift changes, live or from the archive: the cashier's shifts with
 * their opening and closing times and cash, the latest first.
 */
public class CashierChangesView extends ColumnReportView {

    /**
     * @param live whether the shifts are the current context's (else the archive's, told in the
     *        title)
     * @param user the operator who authorised the preview; the printout asks for its own
     * @param printer the report window prints on the printer's text printout
     */
    public CashierChangesView(MainAppFrame frame, SettingsFile config, CashierContext context, boolean live,
            CashierClearing clearing, CashierUser user, DocumentPrinter printer) {
        // The query starts inside the super call, so it runs once when the view is built and reads
        // this operator's shifts from every station.
        super(frame, shifts(clearing), "Zmiany kasjera " + clearing.getName() + (live ? "" : " (archiwum)"), true,
                new ColumnReportModel(ReportType.ReportShifts, new String[] {ColumnReportModel.column("OpenTime", "Otwarcie"),
                    ColumnReportModel.column("CloseTime", "Zamknięcie"), ColumnReportModel.column("OpenCash", "Gotówka na początek"),
                    ColumnReportModel.column("CloseCash", "Gotówka na koniec")}, false), null, new FormField[0]);
    }

    /**
     * Static because it is evaluated before super returns, when no instance members may be used.
     */
    private static DeviceIterator shifts(CashierClearing clearing) {
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("OperatorId", PosCacheFactory.getInstance().toInt(clearing.getId())));
        // ShiftId breaks ties between shifts opened at the same time, which keeps the order
        // stable.
        return DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT OpenTime, CloseTime, OpenCash, CloseCash"
                + " FROM CashierShift WHERE OperatorId = :OperatorId ORDER BY OpenTime DESC, ShiftId DESC", params, null, false);
    }
}
