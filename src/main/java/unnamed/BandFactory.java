/*
 * Builds the page header band of a printout. create returns an empty Basic band named
 * ds_pageHeader. populate appends two elements to a list the caller supplies: the print's
 * timestamp, right-aligned across the width at the top, and a line one unit thick at the given
 * height.
 */
package unnamed;

import java.awt.Font;
import java.awt.Point;
import java.util.List;

/**
 * Makes the page header band of a printout: the date of the print above a line across the page.
 */
public final class BandFactory {

    private BandFactory() {
    }

    public static PrintBand create() {
        return ElementFactory.createBand("ds_pageHeader", new PrintElement[0], 0, BandType.Basic);
    }

    /** Adds the date of the print and a line under it, at the height, across the width. */
    public static void populate(List<PrintElement> elements, int width, int height) {
        // The pattern gives the time to the minute on a 24-hour clock, in an 8-point plain font,
        // placed from the left top at x 0 and aligned right within width.
        elements.add(ElementFactory.createText(ChangeSetFactory.now().format("yyyy-MM-dd HH:mm"), new Point(0, 0),
                Anchor.atLeftTop, new Font("Tahoma", 0, 8), width, Alignment.Right));
        elements.add(ElementFactory.createLine(new Point(0, height), new Point(width, height), 1));
    }
}
