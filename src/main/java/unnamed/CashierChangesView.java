package unnamed;

/**
 * The preview of the cashiers' shift changes, live or from the archive.
 */
public class CashierChangesView implements ContentView {

    public CashierChangesView(MainAppFrame frame, AppConfig2 config, CashierContext context, boolean live,
            CashierClearing clearing, CashierUser user, DocumentPrinter printer) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
