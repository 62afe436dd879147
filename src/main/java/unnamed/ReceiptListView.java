package unnamed;

/**
 * The tab listing the receipts open at the station, from which the operator takes one over.
 */
public class ReceiptListView implements ContentView {

    private final MainAppFrame frame;
    private final CashierUser cashier;
    private final Object style;
    private final ReceiptConfirmAction confirmation;

    /**
     * @param style the look of the list
     * @param confirmation asked before receipts are handed over
     */
    public ReceiptListView(MainAppFrame frame, CashierUser cashier, Object style,
            ReceiptConfirmAction confirmation) {
        this.frame = frame;
        this.cashier = cashier;
        this.style = style;
        this.confirmation = confirmation;
    }

    @Override
    public void close(boolean force) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
