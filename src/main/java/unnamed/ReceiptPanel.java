package unnamed;

/**
 * The tab of a receipt being sold.
 */
public class ReceiptPanel implements ContentView {

    private final MainAppFrame frame;
    private Receipt receipt;
    private final Object catalog;
    private final CashierUser salesman;
    private final Object input;
    private final Object fiscal;
    private final Object values;
    private final boolean active;
    private final boolean tabbed;
    private final boolean option;
    private final int tableNumber;
    private final Object display;

    /**
     * @param salesman the salesman of the receipt, or null for the operator logged in
     * @param active the main window's active state
     * @param tabbed the receipt is one of a table or of the list of receipts
     * @param tableNumber the table of the bill, or -1 for none
     */
    public ReceiptPanel(MainAppFrame frame, Receipt receipt, Object catalog, CashierUser salesman, Object input,
            Object fiscal, Object values, boolean active, boolean tabbed, boolean option, int tableNumber,
            Object display) {
        this.frame = frame;
        this.receipt = receipt;
        this.catalog = catalog;
        this.salesman = salesman;
        this.input = input;
        this.fiscal = fiscal;
        this.values = values;
        this.active = active;
        this.tabbed = tabbed;
        this.option = option;
        this.tableNumber = tableNumber;
        this.display = display;
    }

    /** Starts the sale at once with the first item. */
    public void quickStart() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Starts the sale with the customer's data first. */
    public void extendedStart() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Whether the receipt can take further items. */
    public boolean isAvailable() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public Receipt getReceipt() {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** Whether the tab is the one the operator works in. */
    public boolean isCurrent() {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    public void refresh(boolean force) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void setReceipt(Receipt receipt) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
