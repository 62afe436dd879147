/*
 * Prints a report's summary rows with the same column layout as the data table by inheriting
 * ReportPrintBody's sizes and fonts. It replaces the bands with a single line band from
 * TableRenderer and supplies the summary rows instead of the data rows. Data cells get border flag
 * 2.
 */
package unnamed;

/**
 * The printout of a report's summary table: a line for each of its rows, in the columns of the
 * report's data table, under a line.
 */
class ReportPrintFooter extends ReportPrintBody {

    ReportPrintFooter(ReportView owner, ReportTableModel dataModel, javax.swing.table.TableModel summaryModel) {
        super(owner, dataModel, summaryModel);
    }

    ReportPrintFooter(String title, ReportTableModel dataModel, javax.swing.table.TableModel summaryModel) {
        super(title, dataModel, summaryModel);
    }

    /** The table lines only, the first with a line above. */
    @Override
    public PrintBand[] getBands() {
        return new PrintBand[] {TableRenderer.createLineComponent(this,
                TableRenderer.createLayout(this, RowRegion.Data), false, RowRegion.Data)};
    }

    @Override
    public int getDataBorders(int column, RowRegion region) {
        return 2;
    }

    @Override
    public ReportOwner getOwner() {
        // Column titles still come from the data model, so summary values map to the data table's
        // columns by position.
        ReportOwner data = new ReportOwner(getWidth(), 0, columnTitles());
        addRows(data, summaryModel);
        return data;
    }
}
