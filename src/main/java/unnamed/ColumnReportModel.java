package unnamed;

/**
 * A report made of columns: its type, the column specs ("column/width/header/height") and whether
 * a summary row closes it.
 */
public class ColumnReportModel extends ReportModel {

    final ReportType type;
    final String[] columns;
    final boolean summary;

    public ColumnReportModel(ReportType type, String[] columns, boolean summary) {
        this.type = type;
        this.columns = columns;
        this.summary = summary;
    }
}
