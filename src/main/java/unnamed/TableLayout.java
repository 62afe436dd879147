/*
 * Answers geometry questions about a laid-out printed table by name, so callers can place text and
 * lines without raw coordinates.
 */
package unnamed;

import java.awt.Point;

/**
 * The computed layout of a printed table: named x positions (columns) and y positions (sections).
 */
public interface TableLayout {

    /**
     * The point where the named column position meets the named section position.
     */
    Point getPoint(String xKey, String yKey);

    /** The distance between two x positions. */
    int getSpan(String fromXKey, String toXKey);

    /** The distance between two y positions. */
    int getSize(String fromYKey, String toYKey);

    /** A vertical line at the x position between two y positions. */
    Point[] getLine(String xKey, String fromYKey, String toYKey);

    /** A horizontal line at the y position between two x positions. */
    Point[] getVerticalLine(String yKey, String fromXKey, String toXKey);
}
