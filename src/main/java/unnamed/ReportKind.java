/*
 * Enumerates operator report choices, with None listed first.
 */
package unnamed;

/** The reports the lane's operator can ask for (its POS button 7). */
public enum ReportKind {
    None, FiscalReport, CashStatusReport, CollectedCardReceipts, CardPaymentDaily, CardPaymentLast
}
