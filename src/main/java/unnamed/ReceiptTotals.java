/*
 * Names the five column ids that the receipt lists treat as totals.
 */
package unnamed;

/**
 * Total columns of the receipt lists; a column is a total when its id is one of these names.
 */
public enum ReceiptTotals {
    TotalToPay, TotalBrutto, TotalNetto, DepositReturned, DepositSold
}
