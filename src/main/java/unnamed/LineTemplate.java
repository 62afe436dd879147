/*
 * Gives the printing code a template with one band. The owner declares a single field, if_Line, at
 * the given width. The band ds_Lines repeats as a TableLine for each of that field's rows and
 * shows each row as left-aligned 9-point monospaced text from the band's top left. Both objects
 * are built once in the constructor, and every call returns the same instances.
 */
package unnamed;

import java.awt.Font;
import java.awt.Point;

/**
 * The print template of a document printed as lines of text on paper of a width: one table band
 * whose rows are the document's lines (if_Line), each cut to the width.
 */
class LineTemplate implements PrintTemplate {

    private final ReportOwner owner;
    private final PrintBand[] bands;

    LineTemplate(int width) {
        owner = new ReportOwner(width, 0, new String[] {"if_Line"});
        bands = new PrintBand[] {ElementFactory.createBand("ds_Lines", new PrintElement[] {ElementFactory.createText(
                "if_Line", new Point(0, 0), Anchor.atLeftTop, new Font("Monospaced", Font.PLAIN, 9), width,
                Alignment.Left)}, 40, BandType.TableLine)};
    }

    @Override
    public PrintBand[] getBands() {
        return bands;
    }

    /** The lines printed: the rows of if_Line. */
    @Override
    public ReportOwner getOwner() {
        return owner;
    }
}
