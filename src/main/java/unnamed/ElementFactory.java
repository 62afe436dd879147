package unnamed;

/**
 * Loads the graphic print templates.
 */
public final class ElementFactory {

    private ElementFactory() {
    }

    public static SpanLookup createLookup() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static PrintTemplate load(String fileName) throws PrintFormatException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
