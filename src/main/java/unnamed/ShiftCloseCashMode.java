package unnamed;

/**
 * How the cash of a closed shift is counted.
 */
public enum ShiftCloseCashMode {
    SumOfPayInShiftClose
}
