/*
 * Supplies layout, alignment and fonts for printing the report table, reading everything from a
 * ReportTableData. Column counts and alignment come from its main and summary models. Row spans
 * come from its column size settings, and fonts from its title and text fonts.
 */
package unnamed;

import java.awt.Font;
import java.math.BigDecimal;

public class ReportCellStyle extends TableStyleBase 
{
  final ReportTableData report;
  protected ReportCellStyle(ReportTableData report)
  {
    this.report = report;
  }

  @Override
  public int getSectionCount(TableSection section) 
  {
    // Only the Data section has columns, one per main model column; every other section reports
    // zero.
    if(section == TableSection.Data)
       return report.mainModel.getColumnCount();
    else
       return 0;
  }

  @Override
  public int getRowSpan(int column, TableSection section) 
  {
    // Row span is three times the configured size of the column, so a size of 2 spans 6; the
    // section is ignored.
    return 3 * report.settings.columnSizes[column];
  }

  @Override
  public int getHeaderRowCount() 
  {
    // No header rows are produced for the printout.
    return 0;
  }

  @Override
  public int getRowOffset(int column, TableSection section) 
  {
    return 0;
  }

  @Override
  public Alignment getHeaderAlignment(int column, TableSection section) 
  {
    // Header alignment follows the main model's column class: BigDecimal and Double go right,
    // everything else left.
    Class cl = report.mainModel.getColumnClass(column);
    if(cl.equals(java.math.BigDecimal.class))
        return Alignment.Right;
    if(cl.equals(java.lang.Double.class))
        return Alignment.Right;
    return Alignment.Left;
  }

  @Override
  public Alignment getCellAlignment(int column, TableSection section) 
  {
    // Cell alignment uses the summary model's column class with the same rule, so it follows the
    // summary model rather than the main one.
    Class cl = report.summaryModel.getColumnClass(column);
    if(cl.equals(java.math.BigDecimal.class))
        return Alignment.Right;
    if(cl.equals(java.lang.Double.class))
        return Alignment.Right;
    return Alignment.Left;
  }

  @Override
  public Font getTitleFont(int column, TableSection section) 
  {
    // Title font and both body and summary fonts are taken as-is from the report data.
    return report.titleFont;
  }

  @Override
  public Font getBodyFont(int column, TableSection section) 
  {
    return report.textFont;
  }

  @Override
  public Font getSummaryFont(int column, TableSection section) 
  {
    return report.textFont;
  }
   
}
