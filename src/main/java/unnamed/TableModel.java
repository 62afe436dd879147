/*
 * Describes a printable table region by region: each RowRegion has its own columns, widths, header
 * texts and styling, which the renderer queries per column and row. Borders are a bit mask, so 9
 * (1 plus 8) asks for a left and a bottom border, and 15 for all four.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

/**
 * A table to print (TableRenderer): its columns with their widths, fonts, colours and borders in
 * each region, the texts of its header rows, and the size of its bands. Border bits: 1 left, 2
 * top, 4 right, 8 bottom.
 */
public interface TableModel {

    boolean isFitToWidth();

    int getColumnCount(RowRegion region);

    int getColumnWidth(int column, RowRegion region);

    /** The number of header rows after the first. */
    int getRowCount(RowRegion region);

    String getCellValue(int row, int column, RowRegion region);

    /**
     * Borders of one header cell, in the same bit mask; data and footer borders are given per
     * column only.
     */
    int getCellBorders(int row, int column, RowRegion region);

    /** The title of a column: the name a table line binds the column's value to. */
    String getColumnTitle(int column, RowRegion region);

    Font getHeaderFont(int column, RowRegion region);

    Color getHeaderColor(int column, RowRegion region);

    Font getDataFont(int column, RowRegion region);

    Color getDataColor(int column, RowRegion region);

    int getDataBorders(int column, RowRegion region);

    boolean hasFooter(int column, RowRegion region);

    Font getFooterFont(int column, RowRegion region);

    Color getFooterColor(int column, RowRegion region);

    int getFooterBorders(int column, RowRegion region);

    String getSectionName(RowRegion region);

    /** The spans of a template's header texts, or null when the table has none. */
    SpanLookup getSpanLookup();

    /** Extra height of a table line. */
    int getHeight();

    /** The width a table fitted to width takes. */
    int getWidth();

    /** Extra width after the last column. */
    int getPadding();
}
