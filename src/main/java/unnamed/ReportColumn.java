/*
 * Column keys, whose names begin each column spec in ReportFactory.
 */
package unnamed;

public enum ReportColumn {

	ProductName,
	ProductGroupName,
	QuantitySold,
	ValueSold,
	Barcode,
	SaleHour,
	ReceiptCount;
}
