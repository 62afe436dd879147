/*
 * Builds the column specs for a report type and wraps them in a ColumnReportModel. Each spec is
 * one string of four parts joined by slashes: the column key, a width of 150, the localized
 * heading and a height of 2. Sale and quantity reports share the same five columns, and the hourly
 * report has four. ReportSafe, and every type with no case in the switch, gets an empty array.
 */
package unnamed;

import java.util.ArrayList;

public class ReportFactory {

	public static String[] getColumns(ReportType tr) {

		// Each suffix carries its own leading slash. The width follows the key directly and the
		// height follows the heading.
		String cellWidthSuffix  = "/150";
		String cellHeightSuffix = "/2";

		ArrayList<String> columns = new ArrayList<String>();

		// Types without a case here fall through the switch, and the list stays empty.
		switch (tr) {

			case ReportSafe:
				
				// No columns, so this report gets a zero-length array.
				break;

			case ReportQuantity:
				// Replacing the list has the same effect as the hourly case, which adds to the
				// list made above, because that list is still empty at this point.
				columns = new ArrayList<String>();
				// If the bundle returns Nazwa for this key, the spec is "ProductName/150/Nazwa/2".
				columns.add(ReportColumn.ProductName.toString()        + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Nazwa") + cellHeightSuffix);
				columns.add(ReportColumn.Barcode.toString()            + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Kod") + cellHeightSuffix);
				columns.add(ReportColumn.ProductGroupName.toString()   + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Asortyment") + cellHeightSuffix);
				columns.add(ReportColumn.QuantitySold.toString()       + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Ilosc") + cellHeightSuffix);
				columns.add(ReportColumn.ValueSold.toString()          + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Wartosc") + cellHeightSuffix);
				break;

			case ReportSale:
				columns = new ArrayList<String>();
				columns.add(ReportColumn.ProductName.toString()        + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Nazwa") + cellHeightSuffix);
				columns.add(ReportColumn.Barcode.toString()            + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Kod") + cellHeightSuffix);
				columns.add(ReportColumn.ProductGroupName.toString()   + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Asortyment") + cellHeightSuffix);
				columns.add(ReportColumn.QuantitySold.toString()       + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Ilosc") + cellHeightSuffix);
				columns.add(ReportColumn.ValueSold.toString()          + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Wartosc") + cellHeightSuffix);
				break;

			// The sale of each hour: the hour, the documents, and the quantity and value sold.
			case ReportHourly:
				columns.add(ReportColumn.SaleHour.toString()             + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Godzina") + cellHeightSuffix);
				columns.add(ReportColumn.ReceiptCount.toString()       + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Liczba_dokumentow") + cellHeightSuffix);
				columns.add(ReportColumn.QuantitySold.toString()       + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Ilosc") + cellHeightSuffix);
				columns.add(ReportColumn.ValueSold.toString()          + cellWidthSuffix + "/" + ReportsMessages2.getInstance().getString("TReportsFactory.Wartosc") + cellHeightSuffix);
				break;
		}


		// The array is sized to the list, so toArray fills it in place, keeping the columns in the
		// order they were added.
		String[] cols = new String[columns.size()];
		columns.toArray(cols);
		return cols;
	}

	/**
	 * The type and the summary flag go to the model unchanged, along with the columns built for
	 * that type.
	 */
	public static ReportModel createReport(ReportType tr, boolean summary) {

		return new ColumnReportModel(tr, getColumns(tr), summary);
	}

}
