/*
 * Static-only entry point for text templates. load reuses the graphic ElementFactory loader and
 * passes 10 as the print units per character and per line.
 */
package unnamed;

/**
 * Loads the text print templates.
 */
public final class TextElementFactory {

    private TextElementFactory() {
    }

    /**
     * Loads a text print template: the XML of a graphic one (ElementFactory.load) with its places
     * and widths in characters and lines, 10 print units each.
     */
    public static PrintTemplate load(String fileName) throws PrintFormatException {
        return ElementFactory.load(fileName, 10);
    }
}
