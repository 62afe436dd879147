package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

/**
 * Makes the elements and bands of printouts, and loads the graphic print templates.
 */
public final class ElementFactory {

    private ElementFactory() {
    }

    /** A text in the width, aligned in it. */
    public static PrintElement createText(String text, Point point, Anchor anchor, Font font, int width,
            Alignment alignment) {
        return new PrintElement(text, point, font, width, alignment, null);
    }

    /** A text in the width and colour. */
    public static PrintElement createText(String text, Point point, Anchor anchor, Font font, int width,
            Color color) {
        return new PrintElement(text, point, font, width, Alignment.Left, color);
    }

    /** A text broken into lines of the width; on a text printout it is cut to the width. */
    public static PrintElement createWrappedText(String text, Point point, Anchor anchor, Font font, int width,
            Color color) {
        return new PrintElement(text, point, font, width, Alignment.Left, color);
    }

    public static PrintElement createLine(Point start, Point end, int thickness) {
        return new PrintElement(start, end, thickness);
    }

    public static PrintBand createBand(String name, PrintElement[] elements, int height, BandType type) {
        return new PrintBand(name, elements, height, type);
    }

    /**
     * A band of a table. The width, the page mode and the sub-bands place it on a page; a text
     * printout has no pages.
     */
    public static PrintBand createBand(String name, PrintElement[] elements, int height, int width, BandType type,
            boolean pageMode, boolean keepTogether, PrintBand[] children) {
        return new PrintBand(name, elements, height, type);
    }

    public static SpanLookup createLookup() {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static PrintTemplate load(String fileName) throws PrintFormatException {
        throw new UnsupportedOperationException("not joined yet");
    }
}
