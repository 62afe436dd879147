/*
 * Builds a report of goods whose change time lies in a period. setFrom and setTo must be called
 * before load, which queries Towar between the two dates. load must run before createView, which
 * wraps the rows in a column report and shows the period as labels. Rows come sorted by change
 * time, then by name.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The report of the data changes in a period: the goods whose data changed in it (Towar.Zmiana),
 * with their price now.
 */
public class ChangeReport {

    private final DocumentService service;
    private final MainAppFrame frame;
    private ChangeSet from = null;
    private ChangeSet to = null;
    private DeviceIterator rows = null;

    public ChangeReport(DocumentService service, MainAppFrame frame) {
        this.service = service;
        this.frame = frame;
    }

    public void setFrom(ChangeSet from) {
        this.from = from;
    }

    public void setTo(ChangeSet to) {
        this.to = to;
    }

    /** Reads the goods changed from the start to the end of the period. */
    public void load() {
        ArrayList<SqlParam> params = DbUtil.newParams();
        // Both bounds are passed as java.util.Date moments; BETWEEN includes both ends, so a
        // change made exactly at the end moment is listed.
        params.add(DbUtil.param("DateFrom", from.toDate()));
        params.add(DbUtil.param("DateTo", to.toDate()));
        rows = DbUtil.query(MainApplication.getDatabase().getSession(), "SELECT t.Zmiana AS Changed, t.Nazwa AS ProductName,"
                + " t.Kod AS Barcode, t.CenaDet AS Price FROM Towar t WHERE t.Zmiana BETWEEN :DateFrom AND :DateTo"
                + " ORDER BY t.Zmiana, t.Nazwa", params, null, false);
    }

    /** The report window of the rows read, under its period. */
    ContentView createView() {
        // The column keys Changed, ProductName, Barcode and Price must match the AS aliases of
        // load's query.
        return new ColumnReportView(frame, rows, "Zmiany danych towarów", true, new ColumnReportModel(ReportType.ReportChanges,
                new String[] {ColumnReportModel.column("Changed", "Zmiana"), ColumnReportModel.column("ProductName", "Nazwa"),
                    ColumnReportModel.column("Barcode", "Kod"), ColumnReportModel.column("Price", "Cena")}, false), null,
                new FormField[] {LabelFactory.createLabel("Od", from.format("yyyy-MM-dd HH:mm")),
                    LabelFactory.createLabel("Do", to.format("yyyy-MM-dd HH:mm"))});
    }
}
