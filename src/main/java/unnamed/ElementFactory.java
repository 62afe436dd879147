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

    /**
     * A text in the width, aligned in it: the value of the printout's field of the name (uf_ a field
     * of the printout, if_ of a table row), or the text itself. A right anchor puts the point at the
     * right end of the width.
     */
    public static PrintElement createText(String text, Point point, Anchor anchor, Font font, int width,
            Alignment alignment) {
        return new PrintElement(text, at(point, anchor, width), font, width, alignment, null);
    }

    private static Point at(Point point, Anchor anchor, int width) {
        return anchor == Anchor.atRightTop || anchor == Anchor.atRightBottom ? new Point(point.x - width, point.y) : point;
    }

    /** The label of the copy printed (uf_CopyLabel: ORYGINAŁ, KOPIA ...). */
    public static PrintElement createCopyLabel(Point point, Anchor anchor, Font font, int width, Alignment alignment) {
        return createText("uf_CopyLabel", point, anchor, font, width, alignment);
    }

    /** The number of the page (uf_PageNumber). */
    public static PrintElement createPageNumber(Point point, Anchor anchor, Font font, int width, Alignment alignment) {
        return createText("uf_PageNumber", point, anchor, font, width, alignment);
    }

    /** The number of pages (uf_PageCount). */
    public static PrintElement createPageCount(Point point, Anchor anchor, Font font, int width, Alignment alignment) {
        return createText("uf_PageCount", point, anchor, font, width, alignment);
    }

    /** A frame; a text printout draws its top edge. */
    public static PrintElement createRectangle(int x, int y, int width, int height, int thickness, Anchor anchor) {
        return createLine(new Point(x, y), new Point(x + width, y), thickness);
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
