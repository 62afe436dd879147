/*
 * The names of the two total columns of the cash clearing list.
 */
package unnamed;

/**
 * Total columns of the cash clearing list, by name.
 */
public enum CashClearingTotals {
    TotalCashIn, TotalCashOut
}
