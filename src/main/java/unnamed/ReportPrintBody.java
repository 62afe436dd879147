/*
 * Acts as both print template and table model for printing a report's data table. The constructor
 * derives one size per column from the data model's pixel widths. It hands those sizes and two
 * fonts to ReportCellStyle, which then answers the column count, spans and fonts. getBands places
 * a title band before the bands TableRenderer builds from this object. getOwner supplies the title
 * and the row texts those bands print. ReportPrintFooter reuses the same layout for the summary
 * rows.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

/**
 * The printout of a report's data table: the report's title, the column titles and a line for
 * each row. The columns, their widths and fonts come from the report's print style
 * (ReportCellStyle); a column is 10 print units wide for each row its style spans.
 */
class ReportPrintBody implements PrintTemplate, TableModel {

    final String title;
    final ReportTableModel dataModel;
    final javax.swing.table.TableModel summaryModel;
    final ReportCellStyle style;

    ReportPrintBody(ReportView owner, ReportTableModel dataModel, javax.swing.table.TableModel summaryModel) {
        this(owner.getTitle(), dataModel, summaryModel);
    }

    ReportPrintBody(String title, ReportTableModel dataModel, javax.swing.table.TableModel summaryModel) {
        this.title = title;
        this.dataModel = dataModel;
        this.summaryModel = summaryModel;
        int[] sizes = new int[dataModel.getColumnCount()];
        for (int i = 0; i < sizes.length; i++) {
            // Each column gets one size unit per 30 pixels of width, with a minimum of 1. For
            // example, a 100-pixel column gives 3 and a 20-pixel column gives 1.
            sizes[i] = Math.max(1, dataModel.getColumnWidth(i) / 30);
        }
        this.style = new ReportCellStyle(new ReportTableData(dataModel, summaryModel, sizes,
                new Font("Tahoma", Font.BOLD, 10), new Font("Tahoma", Font.PLAIN, 10)));
    }

    /** The title band, then the header, line and footer bands of the table. */
    @Override
    public PrintBand[] getBands() {
        PrintBand[] table = TableRenderer.buildComponents(this);
        // One more slot than the table bands, so the title band can go first.
        PrintBand[] bands = new PrintBand[table.length + 1];
        // The title element spans the full print width in a band 40 units tall. Its field name
        // uf_reportName must match the field set in getOwner.
        bands[0] = ElementFactory.createBand("ds_reportName", new PrintElement[] {ElementFactory.createText(
                "uf_reportName", new Point(0, 0), Anchor.atLeftTop, style.getTitleFont(0, TableSection.Data),
                getWidth(), Alignment.Left)}, 40, BandType.Basic);
        System.arraycopy(table, 0, bands, 1, table.length);
        return bands;
    }

    /** The title, and the rows of the data table as shown. */
    @Override
    public ReportOwner getOwner() {
        // The height is 0 because this template has no page header.
        ReportOwner data = new ReportOwner(getWidth(), 0, columnTitles());
        data.setField("uf_reportName", title);
        addRows(data, dataModel);
        return data;
    }

    final String[] columnTitles() {
        String[] titles = new String[dataModel.getColumnCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = dataModel.getColumnName(i);
        }
        return titles;
    }

    /** Adds each row of the model as the texts of its cells, amounts with two decimals. */
    static void addRows(ReportOwner data, javax.swing.table.TableModel model) {
        for (int row = 0; row < model.getRowCount(); row++) {
            String[] values = new String[model.getColumnCount()];
            for (int column = 0; column < values.length; column++) {
                Object value = model.getValueAt(row, column);
                // Null cells become empty strings, so every column of a row always gets a text.
                values[column] = value instanceof CashbackAmount ? ((CashbackAmount) value).format(2)
                        : value == null ? "" : value.toString();
            }
            data.addRow(values);
        }
    }

    @Override
    public boolean isFitToWidth() {
        return false;
    }

    @Override
    public int getColumnCount(RowRegion region) {
        // The column count comes from the style, not directly from the data model.
        return style.getSectionCount(TableSection.Data);
    }

    @Override
    public int getColumnWidth(int column, RowRegion region) {
        // Example: a column whose style spans 3 is printed 30 units wide.
        return 10 * style.getRowSpan(column, TableSection.Data);
    }

    @Override
    public int getRowCount(RowRegion region) {
        return style.getHeaderRowCount();
    }

    @Override
    public String getCellValue(int row, int column, RowRegion region) {
        // Every header row shows the column name, whatever the row index.
        return dataModel.getColumnName(column);
    }

    /** A line above and under the column titles. */
    @Override
    public int getCellBorders(int row, int column, RowRegion region) {
        return 2 | 8;
    }

    @Override
    public String getColumnTitle(int column, RowRegion region) {
        return dataModel.getColumnName(column);
    }

    @Override
    public Font getHeaderFont(int column, RowRegion region) {
        return style.getTitleFont(column, TableSection.Data);
    }

    @Override
    public Color getHeaderColor(int column, RowRegion region) {
        return Color.BLACK;
    }

    @Override
    public Font getDataFont(int column, RowRegion region) {
        return style.getBodyFont(column, TableSection.Data);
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
        return style.getSummaryFont(column, TableSection.Data);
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
        return "ds_report";
    }

    @Override
    public SpanLookup getSpanLookup() {
        return null;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /** The columns with their gaps. */
    @Override
    public int getWidth() {
        int width = 0;
        for (int i = 0; i < getColumnCount(RowRegion.Data); i++) {
            // Each column adds a 15-unit gap. Two columns of 30 units give (30 + 15) * 2 = 90.
            width += getColumnWidth(i, RowRegion.Data) + 15;
        }
        return width;
    }

    @Override
    public int getPadding() {
        return 0;
    }
}
