/*
 * Static factory, not instantiable, that always builds a ColumnReportView for a report.
 */
package unnamed;

/**
 * Makes the report views.
 */
public final class ReportViewFactory {

    private ReportViewFactory() {
    }

    /**
     * A report window over the rows in the model's columns.
     *
     * @param details whether rows of zero quantity and value are shown, unless a field chooses it
     * @param selection what the rows were chosen by (e.g. the cashiers), shown in the title; null
     *        for nothing
     * @param type the report's type, as the model's (ColumnReportModel)
     * @param fields the report's parameters, shown at the top (null ones left out)
     */
    public static ContentView createView(MainAppFrame frame, DeviceIterator rows, String title, boolean details,
            ReportModel model, Object selection, ReportType type, FormField[] fields) {
        // The model is cast to ColumnReportModel, so any other model fails with
        // ClassCastException. The frame, rows, title, details flag, selection and fields are
        // passed on as given.
        return new ColumnReportView(frame, rows, title, details, (ColumnReportModel) model, selection, fields);
    }
}
