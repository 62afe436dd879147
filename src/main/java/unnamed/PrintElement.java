/*
 * Immutable description of one band element, built by one of two constructors. A text element
 * leaves end null and thickness 0, while a line element leaves text, font and color null. isLine
 * tells them apart by end alone, so callers check it before using the text, as PrintManager does.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

/**
 * One element of a print band: a text (a field name bound to the printout's data, or a literal
 * text) at a point, in a font and a width; or a line between two points.
 */
public class PrintElement {

    final String text;
    final Point point;
    final Font font;
    final int width;
    final Alignment alignment;
    final Color color;
    final Point end;
    final int thickness;

    /** A text element. */
    PrintElement(String text, Point point, Font font, int width, Alignment alignment, Color color) {
        this.text = text;
        this.point = point;
        this.font = font;
        this.width = width;
        this.alignment = alignment;
        this.color = color;
        this.end = null;
        this.thickness = 0;
    }

    /** A line element. */
    PrintElement(Point start, Point end, int thickness) {
        this.text = null;
        this.point = start;
        this.font = null;
        // A line's width is its horizontal extent, e.g. from x 10 to x 110 gives 100; it is
        // negative when end lies left of start.
        this.width = end.x - start.x;
        this.alignment = Alignment.Left;
        this.color = null;
        this.end = end;
        this.thickness = thickness;
    }

    public boolean isLine() {
        return end != null;
    }

    public String getText() {
        return text;
    }

    public Point getPoint() {
        return point;
    }

    public Point getEnd() {
        return end;
    }

    public int getWidth() {
        return width;
    }

    public Alignment getAlignment() {
        return alignment;
    }
}
