/*
 * Two constants naming how a closed shift's cash reaches the safe.
 */
package unnamed;

/**
 * How the cash of a closed shift goes to the safe: counted in the drawer only (CountedCash), or
 * taken into the safe by the daily report from the shift's close less its pay-ins
 * (SumOfPayInShiftClose).
 */
public enum ShiftCloseCashMode {
    CountedCash, SumOfPayInShiftClose
}
