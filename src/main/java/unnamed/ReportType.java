package unnamed;

/**
 * ReportFactory.getColumns switches on these; ReportSafe adds no columns there.
 */
public enum ReportType {

	ReportSale,
	ReportQuantity,
	ReportSafe,
	ReportHourly,
	// The reports of the day that the frame opens over a connection: by cashier, by form of
	// payment and by station.
	ReportCashier,
	ReportPayments,
	ReportPos,
	// The counted quantities of a stock-taking against the stock before it.
	ReportStocktake,
	// The cash of the operator's open shift by form of payment.
	ReportCashState,
	// The goods whose data changed in a period.
	ReportChanges,
	// The shifts of a cashier.
	ReportShifts;
}
