package unnamed;

/**
 * A report definition: what ReportFactory.createReport gives for a report type (ColumnReportModel).
 */
public class ReportModel {
}
