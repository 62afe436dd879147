package unnamed;

/**
 * The reprint of a WZ (goods release) document.
 */
public class WzPrintPanel implements ContentView {

    public WzPrintPanel(ButtonFactory buttonFactory, PrintableDocument document, ReceiptType2 type,
            String title, boolean option, Object extra) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
