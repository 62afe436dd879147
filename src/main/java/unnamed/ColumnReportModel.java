/*
 * Describes a column report as data: the report type, its column specs and whether a totals row is
 * added.
 */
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

    /** The spec of a column of the record's field, 150 pixels wide, under the header. */
    static String column(String name, String header) {
        // For name "Qty" and header "Ilość" this gives "Qty/150/Ilość/2". The header must not
        // contain "/", because Rows splits the spec on it.
        return name + "/150/" + header + "/2";
    }
}
