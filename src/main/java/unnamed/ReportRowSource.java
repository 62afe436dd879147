/*
 * Feeds the printed table of a prepaid/bill report from the report it wraps. Each entry of
 * report.positions makes one column, and that entry is the column's width. The owner's column
 * names serve both as titles and as cell values. Fonts come from the report's titleFont and
 * bodyFont, every colour is black, and there is no footer and no span lookup.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

/**
 * The table of a prepaid/bill report to print: a column for each position of the report, titled
 * by the owner's columns, in the report's fonts.
 */
class ReportRowSource implements TableModel {

    final PrepaidBillReport report;

    ReportRowSource(PrepaidBillReport report) {
        this.report = report;
    }

    @Override
    public boolean isFitToWidth() {
        return false;
    }

    @Override
    public int getColumnCount(RowRegion region) {
        // Column count and widths both follow report.positions, so owner.columns must hold at
        // least as many names. For example, positions {40, 60} give two columns of widths 40 and
        // 60.
        return report.positions.length;
    }

    @Override
    public int getColumnWidth(int column, RowRegion region) {
        return report.positions[column];
    }

    @Override
    public int getRowCount(RowRegion region) {
        // Reports no rows for either region, whatever the report holds.
        return 0;
    }

    @Override
    public String getCellValue(int row, int column, RowRegion region) {
        // The cell value is the column's title, read from the same owner array as getColumnTitle.
        return report.owner.columns[column];
    }

    /** A line above and under the titles. */
    @Override
    public int getCellBorders(int row, int column, RowRegion region) {
        return 2 | 8;
    }

    @Override
    public String getColumnTitle(int column, RowRegion region) {
        return report.owner.columns[column];
    }

    @Override
    public Font getHeaderFont(int column, RowRegion region) {
        return report.titleFont;
    }

    @Override
    public Color getHeaderColor(int column, RowRegion region) {
        return Color.BLACK;
    }

    @Override
    public Font getDataFont(int column, RowRegion region) {
        return report.bodyFont;
    }

    @Override
    public Color getDataColor(int column, RowRegion region) {
        return Color.BLACK;
    }

    @Override
    public int getDataBorders(int column, RowRegion region) {
        return 0;
    }

    @Override
    public boolean hasFooter(int column, RowRegion region) {
        return false;
    }

    @Override
    public Font getFooterFont(int column, RowRegion region) {
        return report.bodyFont;
    }

    @Override
    public Color getFooterColor(int column, RowRegion region) {
        return Color.BLACK;
    }

    @Override
    public int getFooterBorders(int column, RowRegion region) {
        return 0;
    }

    @Override
    public String getSectionName(RowRegion region) {
        // The section name is the same fixed string for both regions.
        return "ds_prepaid";
    }

    @Override
    public SpanLookup getSpanLookup() {
        return null;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getWidth() {
        // The width comes from the owner, not from the sum of positions; getHeight and getPadding
        // stay 0.
        return report.owner.width;
    }

    @Override
    public int getPadding() {
        return 0;
    }
}
