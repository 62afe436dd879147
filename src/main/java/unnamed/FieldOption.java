/*
 * The options a form field returns from getOption.
 */
package unnamed;

public enum FieldOption {

	Label,
	SkipZeros,
	SkipPackages,
	IncludeRefund,
	CashierType,
	CashierSelected,
	IncludeInvoiceVAT;
}
