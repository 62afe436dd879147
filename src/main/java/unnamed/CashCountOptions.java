/*
 * Holds a single flag, set at construction, telling whether the count opens or closes a shift.
 */
package unnamed;

/**
 * Options of the cash count dialog: the opening-or-closing flag of the count.
 */
public class CashCountOptions {

    private final boolean openOrClose;

    public CashCountOptions(boolean openOrClose) {
        this.openOrClose = openOrClose;
    }
}
