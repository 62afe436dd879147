package unnamed;

/**
 * Makes the cash-count panel.
 */
public final class CashCountPanelFactory {

    private CashCountPanelFactory() {
    }

    public static ContentView create(MainAppFrame frame, DataRecord drawerDocument, CashCountOptions options) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
