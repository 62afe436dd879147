package unnamed;

/**
 * Loads the text print templates.
 */
public final class TextElementFactory {

    private TextElementFactory() {
    }

    public static PrintTemplate load(String fileName) throws PrintFormatException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
