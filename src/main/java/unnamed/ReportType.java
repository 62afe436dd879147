package unnamed;

/**
 * ReportFactory.getColumns switches on these; ReportSafe adds no columns there.
 */
public enum ReportType {

	ReportSale,
	ReportQuantity,
	ReportSafe,
	ReportHourly;
}
