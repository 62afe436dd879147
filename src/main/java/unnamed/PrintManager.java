package unnamed;

/**
 * Prints the graphic and text templates.
 */
public class PrintManager {

    public void printGraphic(PrintTemplate template, SpanLookup lookup, boolean preview, CashierUser progress)
            throws PrintFormatException {
        throw new UnsupportedOperationException("not joined yet");
    }

    public void printText(PrintTemplate template, SpanLookup lookup, CashierUser progress) throws PrintFormatException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
