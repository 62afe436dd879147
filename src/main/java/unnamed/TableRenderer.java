/*
 * Turns a table model into three printable bands: column headers, one data line and a footer. A
 * layout is built first, either from the model's column widths or with the columns stretched to
 * the model's width. The layout records each horizontal and vertical edge as a named position. The
 * graphics builders then place text and border lines by looking those names up, so the key strings
 * used by the layout and by the drawing code must stay identical. Header cells whose text equals a
 * neighbour's (ignoring case) are merged into one text. Header text measured through the model's
 * span lookup can make a header row taller by adding numbered extra field lines.
 */
package unnamed;

import java.awt.FontMetrics;
import java.awt.Point;
import java.util.LinkedList;

import javax.swing.JLabel;

/**
 * Holds no state; every call derives its layout and elements afresh from the TableModel passed in.
 */
public class TableRenderer
{


    /**
     * Builds one layout and hands that same layout to all three band builders, so their column
     * positions line up. The bands are always built for RowRegion.Data with pageMode false, and
     * the array order is header, data line, footer.
     */
    public static PrintBand[] buildComponents(TableModel tableModel)
    {
        TableLayout layout = null;
        // With fit-to-width, columns are stretched so the row ends at the model width; otherwise
        // each column keeps its model width.
        if (tableModel.isFitToWidth())
            layout = createScaledLayout(tableModel, RowRegion.Data);
        else
            layout = createLayout(tableModel, RowRegion.Data);
        PrintBand[] components = new PrintBand[3];
        components[0] = createHeaderComponent(tableModel, layout, false, RowRegion.Data);
        components[1] = createLineComponent(tableModel, layout, false, RowRegion.Data);
        components[2] = createFooterComponent(tableModel, layout, false, RowRegion.Data);
        return components;
    }

    /**
     * Records horizontal column edges with add and the vertical edges of the header, data and
     * footer sections with addSection, all as running offsets. The builder itself is returned as
     * the TableLayout, and its key names come from the get...Key helpers below.
     */
    static TableLayout createLayout(TableModel tableModel, RowRegion section)
    {
        LayoutBuilder lb = new LayoutBuilder();
        //1) maak kolom sectie waarden.
        lb.add("start", 5); // strafe constante !!!!!!
        int cpt = 0;

        // Each column takes its width plus three fixed 5-unit steps. For widths 40 and 60 this
        // gives col_0_border 5, col_0_field 10, col_end_0_field 50, col_end_0_border 55, then
        // col_1_border 60, col_1_field 65, col_end_1_field 125, col_end_1_border 130.
        for (int kCount = 0; kCount < tableModel.getColumnCount(section); kCount++)
        {
            cpt = cpt + 5;
            lb.add(getColBorderKey(kCount), cpt);
            cpt = cpt + 5;
            lb.add(getColFieldKey(kCount), cpt);
            cpt = cpt + tableModel.getColumnWidth(kCount,section);
            lb.add(getColEndFieldKey(kCount), cpt);
            cpt = cpt + 5;
            lb.add(getColEndBorderKey(kCount), cpt);

        }
        // "end" is the last column's end border, which is 130 in the example, or 0 when there are
        // no columns.
        lb.add("end", cpt);

        //2) maak kolom header sectie waarden.
        lb.addSection("start_SectionHeader", 0); // strafe constante !!!!!!
        int cptSection = 5;

        int hCol = 0;

        // hCol is the tallest header font size times 3.7, truncated, and each header text line
        // then takes hCol + 10 units.
        hCol = getMaxHeaderSize(tableModel,section);
        int cptRow = 0;
        double rows = 0;
        // There are rowCount + 1 header rows, numbered 0 through rowCount; a negative count is
        // treated as zero.
        if (tableModel.getRowCount(section) > 0)
        {
            cptRow = tableModel.getRowCount(section);
        }

        for (int rCount = 0; rCount < cptRow + 1; rCount++)
        {
            // rows is never below 1.0. A row's lower border is the position where the next row's
            // upper border is placed, so adjacent rows share that edge.
            rows = computeRowScale(tableModel, section, rCount);
            lb.addSection(getUpperBorderHeaderKey(rCount), cptSection);
            cptSection = cptSection + 5;
            lb.addSection(getUpperFieldHeaderKey(rCount), cptSection);
            cptSection=cptSection+hCol+10;
            // extra header lines when the text does not fit in the column span
            for (int cCount = 1; cCount < rows; cCount++)
            {
              lb.addSection(getUpperFieldHeaderKey(rCount)+"_"+(cCount+1), cptSection);
              // With hCol 37 and rows 1.0, the first row gets upper border 5, field 10 and lower
              // border 57. With rows 3.0 it gets field_2 at 57 and field_3 at 104, and no step
              // after the last line because 2 equals rows - 1, so the lower border is 104. With
              // rows 2.5 the step is always taken, so the lower border lands at 151.
              if (cCount !=rows-1)
                cptSection = cptSection + hCol + 10;
            }

            lb.addSection(getLowerBorderHeaderKey(rCount), cptSection);

        }

        // The header band height is taken from start_SectionHeader to this end key, which lies 15
        // units below the last lower border.
        lb.addSection("end_SectionHeader", cptSection + 15);

        //3) maak data sectie waarden .
        // heb kolom data waarden reeds
        // van te voren dus stel eindpunt
        // op basis van font grootte
        // punt = 1/72 inch
        //1 inch = 2.540 cm*10 voor mm.

        lb.addSection("start_SectionData", 0); // strafe constante !!!!!!
        lb.addSection("upper_Border_SectionData", 0);
        lb.addSection("upper_Field_SectionData",5);

        int resColData = 0;

        for (int ddd = 0; ddd < tableModel.getColumnCount(section); ddd++)
        {
            // This keeps the tallest data font size times 3.7, truncated; for example size 12
            // gives 44.4, which becomes 44. The lower border then sits at 54.
            if (resColData < (int) (3.7 * tableModel.getDataFont(ddd,section).getSize()))
            {
                resColData = (int) (3.7 * tableModel.getDataFont(ddd,section).getSize());
            }
        }

        lb.addSection("lower_Border_SectionData", resColData + 10);
        // The end lies getHeight() units below the bordered area, so the data band is taller than
        // its bordered row by the model height.
        lb.addSection("end_SectionData", resColData + tableModel.getHeight() + 10);

        //4) maak footer regel sectie waarden.

        lb.addSection("start_SectionFooter", 0); // strafe constante !!!!!!
        lb.addSection("upper_Border_SectionFooter", 5);
        lb.addSection("upper_Field_SectionFooter",10);

        int resFooter = 0;

        for (int kCount = 0; kCount < tableModel.getColumnCount(section); kCount++)
        {
            // The footer height follows the same rule using footer fonts: the lower border is at
            // resFooter + 20 and the end is 10 units below that.
            if (resFooter < (int) (3.7 * tableModel.getFooterFont(kCount,section).getSize()))
            {
                resFooter = (int) (3.7 * tableModel.getFooterFont(kCount,section).getSize());
            }

        }

        lb.addSection("lower_Border_SectionFooter", resFooter+20);
        lb.addSection("end_SectionFooter", resFooter + 30);

        return lb;
    }
    /**
     * Returns 0 when the region has no columns; each font's product is truncated before it is
     * compared.
     */
    private static int getMaxHeaderSize(TableModel m_td,RowRegion section){
    int hCol=0;
    for (int jCount = 0; jCount < m_td.getColumnCount(section); jCount++)
    {
        if (hCol < (int) (3.7 * m_td.getHeaderFont(jCount,section).getSize()))
        {
            hCol = (int) (3.7 * m_td.getHeaderFont(jCount,section).getSize());
        }
    }
    return hCol;
  }
  /**
   * The same string names the header band in createHeaderComponent and serves as the parent name
   * passed to the span lookup.
   */
  private static String getTableHeaderKey(RowRegion section,TableModel m_td){
    return m_td.getSectionName(section)+"_TableHeader";
  }
    /**
     * Uses the same keys and the same header, data and footer rules as createLayout. Only the
     * column widths change: they are multiplied by one factor so that the columns plus their fixed
     * 15-unit steps fill getWidth().
     */
    static TableLayout createScaledLayout(TableModel tableModel, RowRegion section)
    {
        LayoutBuilder lb = new LayoutBuilder();
        double colFactor = 0;
        double colFactorTotal = 0;
        //1) maak kolom sectie waarden.

        lb.add("start", 5); // strafe constante !!!!!!
        int cpt = 0;
        double colReWidth = 0;

        for (int colW = 0; colW < tableModel.getColumnCount(section); colW++)
        {
            colFactorTotal = colFactorTotal + tableModel.getColumnWidth(colW,section);
        }

        // For example, a width of 400 with columns of 40 and 60 gives (400 - 30) / 100 = 3.7. The
        // columns become 148 and 222 wide, and col_end_1_border lands exactly at 400.
        colFactor = (double)(tableModel.getWidth()-(tableModel.getColumnCount(section)*15))/(double)colFactorTotal;

        for (int kCount = 0; kCount < tableModel.getColumnCount(section); kCount++)
        {
            cpt = cpt + 5;
            lb.add(getColBorderKey(kCount), cpt);
            cpt = cpt + 5;
            lb.add(getColFieldKey(kCount), cpt);
            colReWidth = tableModel.getColumnWidth(kCount,section)*colFactor ;
            // Each column's end is truncated to an int, so the last end border can fall a few
            // units short of getWidth().
            cpt = (int)(cpt + colReWidth);
            lb.add(getColEndFieldKey(kCount), cpt);
            cpt = cpt + 5;
            lb.add(getColEndBorderKey(kCount), cpt);

        }
        // "end" is set to the model width whatever the truncation did, so the band width does not
        // depend on rounding.
        lb.add("end", tableModel.getWidth());

        //2) maak kolom header sectie waarden.
        lb.addSection("start_SectionHeader", 0); // strafe constante !!!!!!
        int cptSection = 5;

        int hCol = 0;

          hCol = getMaxHeaderSize(tableModel,section);
        int cptRow = 0;
        if (tableModel.getRowCount(section) > 0)
        {
            cptRow = tableModel.getRowCount(section);
        }

        // As in createLayout, a header row gets extra _2, _3 field lines when its text needs
        // them.
        for (int rCount = 0; rCount < cptRow + 1; rCount++)
        {
            // The scale is computed per header row, so one long text only makes its own row
            // taller.
            double rows = computeRowScale(tableModel, section, rCount);
            lb.addSection(getUpperBorderHeaderKey(rCount), cptSection);
            cptSection = cptSection + 5;
            lb.addSection(getUpperFieldHeaderKey(rCount), cptSection);

            cptSection = cptSection +hCol+ 10;
            for (int cCount = 1; cCount < rows; cCount++)
            {
              lb.addSection(getUpperFieldHeaderKey(rCount)+"_"+(cCount+1), cptSection);
              if (cCount !=rows-1)
                cptSection = cptSection + hCol + 10;
            }

            lb.addSection(getLowerBorderHeaderKey(rCount), cptSection);

        }

        lb.addSection("end_SectionHeader", cptSection + 15);

        //3) maak data sectie waarden .
        // heb kolom data waarden reeds
        // van te voren dus stel eindpunt
        // op basis van font grootte
        // punt = 1/72 inch
        //1 inch = 2.540 cm*10 voor mm.

        lb.addSection("start_SectionData", 0); // strafe constante !!!!!!
        lb.addSection("upper_Border_SectionData", 0);
        lb.addSection("upper_Field_SectionData",5);

        int resColData = 0;

        for (int ddd = 0; ddd < tableModel.getColumnCount(section); ddd++)
        {
            if (resColData < (int) (3.7 * tableModel.getDataFont(ddd,section).getSize()))
            {
                resColData = (int) (3.7 * tableModel.getDataFont(ddd,section).getSize());
            }

        }

        lb.addSection("lower_Border_SectionData", resColData + 10);
        lb.addSection("end_SectionData", resColData + tableModel.getHeight() + 10);

        //4) maak footer regel sectie waarden.

        lb.addSection("start_SectionFooter", 0); // strafe constante !!!!!!
        lb.addSection("upper_Border_SectionFooter", 5);
        lb.addSection("upper_Field_SectionFooter",10);

        int resFooter = 0;

        for (int kCount = 0; kCount < tableModel.getColumnCount(section); kCount++)
        {
            if (resFooter < (int) (3.7 * tableModel.getFooterFont(kCount,section).getSize()))
            {
                resFooter = (int) (3.7 * tableModel.getFooterFont(kCount,section).getSize());
            }

        }

        lb.addSection("lower_Border_SectionFooter", resFooter+20);
        lb.addSection("end_SectionFooter", resFooter + 30);

        return lb;
    }
    /**
     * Header row keys embed the row index. Extra text lines append "_2", "_3" and so on to the
     * upper field key, and offsetCellPoint builds that same suffix to find them.
     */
    private static String getLowerBorderHeaderKey(int rCount) {
    return "lower_Border_"+rCount+"_SectionHeader";
}

    private static String getUpperFieldHeaderKey(int rCount) {
    return "upper_Field_"+rCount+"_SectionHeader";
}

    private static String getUpperBorderHeaderKey(int rCount) {
    return "upper_Border_"+rCount+"_SectionHeader";
}

    /**
     * buildDataSectionGraphics and buildFooterGraphics spell these column key formats as inline
     * literals, so a format changed here must be changed there too.
     */
    private static String getColEndBorderKey(int kCount) {
    return "col_end_" + kCount + "_border";
}

    private static String getColEndFieldKey(int kCount) {
    return "col_end_" + kCount + "_field";
}

    private static String getColFieldKey(int kCount) {
    return "col_" + kCount + "_field";
}

    private static String getColBorderKey(int kCount) {
    return "col_" + kCount + "_border";
}
  /**
   * Returns 1.0 when there is no span lookup. Otherwise it returns the largest computeCellScale
   * over the row's non-null cells, never below 1.0. The layout uses this value to decide how many
   * field lines the row gets.
   */
  private static double computeRowScale(TableModel m_td, RowRegion nvDepth, int rowIndex){
   if (m_td.getSpanLookup()==null){
      return 1.0;
    } else {
      double result=1.0;
      for (int colIndex=0; colIndex<m_td.getColumnCount(nvDepth); colIndex++) {
        String value=m_td.getCellValue(rowIndex, colIndex, nvDepth);
        if (value != null) {
          // The master header key is used only to ask the lookup how many spans exist.
          String masterTableHeader=getTableHeaderKey(RowRegion.Master, m_td);
          double d=computeCellScale(m_td, nvDepth, rowIndex, colIndex, getTableHeaderKey(nvDepth, m_td),
              value, masterTableHeader);
          result=Math.max(result, d);
        }
      }

      return result;
    }
  }
  /**
   * When the master header has more than one span, each span index's text is measured and the
   * largest scale is kept, floored at 1.0. With a single span, the result of computeSpanScale is
   * returned unfloored, so it can be 0 when the text fits.
   */
  private static double computeCellScale(TableModel m_td, RowRegion nvDepth,
                                         int rowIndex, int colIndex, String parentName, String value, String masterTableHeader){
   SpanLookup spanLookup=m_td.getSpanLookup();
    if (spanLookup==null){
      return 1.0;
    } else if (spanLookup.getSpanCount(masterTableHeader)>1) {
      int spanCount=spanLookup.getSpanCount(masterTableHeader);
      double result=1.0;
      for (int i=0; i<spanCount; i++) {
        String spanValue=spanLookup.getSpanText(parentName, 0, i, value);
        double cellSpanScale=computeSpanScale(m_td, nvDepth, rowIndex, colIndex, value, spanValue);
        result=Math.max(result, cellSpanScale);
      }

      return result;
    } else {
      String spanValue=spanLookup.getSpanText(parentName, 0, 0, value);
      return computeSpanScale(m_td, nvDepth, rowIndex, colIndex, value, spanValue);
    }
  }
  /**
   * Adds up the model widths of this cell and of its contiguous neighbours on the same row whose
   * value equals it ignoring case, stopping at the first differing cell on each side. It then
   * compares that total with four times the span text's width in the header font. For example,
   * text 30 wide in a merged width of 80 gives 120 / 80 = 1.5, while a merged width of 150 gives
   * 0.
   */
  private static double computeSpanScale(TableModel m_td, RowRegion nvDepth, int rowIndex,
                                         int colIndex, String value, String spanValue){
    double scale=0;
    // width of the cell together with its neighbours holding the same value
    double totalWidth=m_td.getColumnWidth(colIndex, nvDepth);

    for (int i=colIndex-1; i>=0; i--) {
      if (m_td.getCellValue(rowIndex, i, nvDepth).equalsIgnoreCase(value)) {
        totalWidth=totalWidth+m_td.getColumnWidth(i, nvDepth);
      } else {
        break;
      }
    }

    for (int i=colIndex+1; i<m_td.getColumnCount(nvDepth); i++) {
      if (m_td.getCellValue(rowIndex, i, nvDepth).equalsIgnoreCase(value)) {
        totalWidth=totalWidth+m_td.getColumnWidth(i, nvDepth);
      } else {
        break;
      }
    }

    JLabel ll=new JLabel();
    // The JLabel serves only as a source of FontMetrics, so the text width comes from the header
    // font of this column.
    FontMetrics fm=ll.getFontMetrics(m_td.getHeaderFont(colIndex, nvDepth));
    double parentH = fm.stringWidth(spanValue);
    if (totalWidth<4*parentH){
      scale=(4*parentH)/totalWidth;
    }

    return scale;
  }

    /**
     * The first pass visits header cells column by column, top to bottom, and draws one text for
     * each block of equal neighbours. The second pass draws the borders of every cell, including
     * cells covered by a merge.
     */
    static LinkedList<PrintElement> buildTableGraphics(TableModel tableModel,
                                                       TableLayout layout, RowRegion section)
    {
      Point startPoint;
      // marks cells already covered by a merged neighbour
      boolean[][] reservationGrid =
          new boolean[tableModel.getColumnCount(section)][tableModel.getRowCount(section)+1];
      LinkedList<PrintElement> gr = new LinkedList<PrintElement>();
      // This is the height of header row 0 between its borders, for example 52 for a single line
      // with hCol 37. It is used to shift merged multi-row text down.
      int displacement=
        layout.getSize(getUpperBorderHeaderKey(0),getLowerBorderHeaderKey(0));
      for (int colIndex = 0; colIndex < tableModel.getColumnCount(section); colIndex++)
      {
        for (int rowIndex = 0; rowIndex < tableModel.getRowCount(section)+1; rowIndex++)
        {
          if (!reservationGrid[colIndex][rowIndex]) {
            int span=0;
            String name=tableModel.getCellValue(rowIndex, colIndex, section);
            // Counts the consecutive columns to the right that hold the same text ignoring case,
            // stopping at a reserved or differing cell, and reserves each one it counts.
            for (int i=colIndex+1; i<tableModel.getColumnCount(section); i++) {
              if (reservationGrid[i][rowIndex]) {
                break;
              } else if (tableModel.getCellValue(rowIndex, i, section).equalsIgnoreCase(name)) {
                span++;
                reservationGrid[i][rowIndex]=true;
              } else {
                break;
              }
            }
            int rowSpan=0;
            // Does the same downward in this column, which gives the number of extra rows the text
            // covers.
            for (int j=rowIndex+1; j<tableModel.getRowCount(section)+1; j++) {
              if (reservationGrid[colIndex][j]) {
                break;
              } else if (tableModel.getCellValue(j, colIndex, section).equalsIgnoreCase(name)) {
                rowSpan++;
                reservationGrid[colIndex][j]=true;
              } else {
                break;
              }
            }

            // The text width runs from this column's field start to the field end of the last
            // merged column, so merged text can use the whole block.
            int w = layout.getSpan(getColFieldKey(colIndex),getColEndFieldKey(colIndex+span));

            startPoint = layout.getPoint(getColFieldKey(colIndex), getUpperFieldHeaderKey(rowIndex));
            // Integer arithmetic multiplies first, then halves: rowSpan 1 with displacement 52
            // shifts the text 26 down, and rowSpan 0 leaves it in place.
            startPoint.y+=rowSpan*displacement/2;
            String masterTableHeader=getTableHeaderKey(RowRegion.Master, tableModel);
            String parentName=getTableHeaderKey(section, tableModel);

            double zoomFactor=computeCellScale(tableModel, section, rowIndex, colIndex, parentName, name, masterTableHeader);
            if (zoomFactor>1.0 && tableModel.getSpanLookup()!=null) {
              if (tableModel.getSpanLookup().getSpanCount(masterTableHeader)>1) {
                // The loop runs once per started unit of zoom; for example 1.5 gives two lines.
                // Each line draws the id from makeCellId, not the cell text. For a non-null cell
                // the row scale is the maximum of these same cell scales, so the _2, _3 field keys
                // this loop needs were created by the layout.
                for (int i=0; i<zoomFactor; i++) {
                  String cellId=makeCellId(i, zoomFactor, colIndex, rowIndex);
                  // Lines after the first take the plain field-line point, so they do not carry
                  // the rowSpan shift.
                  startPoint=offsetCellPoint(layout, colIndex, rowIndex, startPoint, i);
                  addTextShape(tableModel, section, gr, colIndex, cellId, w, startPoint, false);
                }
              } else {
                // split the text over the extra header lines
                String spanText=tableModel.getSpanLookup().getSpanText(parentName, 0, 0, name);
                // The text is cut into pieces of about length / zoom characters. For length 10 and
                // zoom 2.5, spanLength is 4, and the ends come out as 5, 9 and 13 capped to 10,
                // giving the pieces [0,5), [5,9) and [9,10).
                double spanLength=spanText.length()/zoomFactor;
                int end, start=0;
                for (int i=0; i<zoomFactor; i++) {
                  end=(int)(spanLength+1+i*spanLength);
                  if (end>spanText.length()) {
                    end=spanText.length();
                  }
                  String newName=spanText.substring(start, end);
                  startPoint=offsetCellPoint(layout, colIndex, rowIndex, startPoint, i);
                  start=end;
                  addTextShape(tableModel, section, gr, colIndex, newName, w, startPoint, true);
                }
              }
            } else {
              addTextShape(tableModel, section, gr, colIndex, name, w, startPoint, false);
            }
            // The scans already reserved the block's first row and first column. This loop
            // reserves the rest of the block, so a later column cannot start a new text inside it.
            // For example, span 1 with rowSpan 1 marks [col+1][row+1].
            for (int i=colIndex+1; i<colIndex+1+span; i++) {
              for (int j=rowIndex+1; j<rowIndex+1+rowSpan; j++) {
                reservationGrid[i][j]=true;
              }
            }
          }
        }
      }
     
      for (int colIndex = 0; colIndex < tableModel.getColumnCount(section); colIndex++)
      {
        for (int rowIndex = 0; rowIndex < tableModel.getRowCount(section)+1; rowIndex++)
        {
          // Border bits: 1 is the left edge, 2 the top, 4 the right and 8 the bottom. getLine
          // gives a vertical segment at one column key between two row keys, while getVerticalLine
          // gives a horizontal segment along one row key between two column keys. For column 0 the
          // left edge is col_0_border. For later columns it is the previous column's end border,
          // so a column's left edge coincides with its neighbour's right edge.
          int borders=tableModel.getCellBorders(rowIndex, colIndex, section);
          if ((borders&1)>0) {
            Point[] p;
            if (colIndex > 0) {
              p=layout.getLine(getColEndBorderKey(colIndex -
                  1), getUpperBorderHeaderKey(rowIndex), getLowerBorderHeaderKey(rowIndex));
              gr.addLast(ElementFactory.createLine(p[0], p[1],5));
            } else {
              p=layout.getLine(getColBorderKey(colIndex),
                  getUpperBorderHeaderKey(rowIndex), getLowerBorderHeaderKey(rowIndex));
              gr.addLast(ElementFactory.createLine(p[0], p[1],5));
            }
          }
          // For columns after the first, the top and bottom edges also start at the previous
          // column's end border, so they cover the 5-unit gap before this column's border.
          if ((borders&2)>0) {
            Point[] p ;
            if (colIndex > 0)    {
            p=layout.getVerticalLine(getUpperBorderHeaderKey(rowIndex),
                                     getColEndBorderKey(colIndex - 1),
                                     getColEndBorderKey(colIndex));
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            } else  {
            p=layout.getVerticalLine(getUpperBorderHeaderKey(rowIndex),
                                     getColBorderKey(colIndex),
                                     getColEndBorderKey(colIndex));
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            }
          }
          if ((borders&4)>0) {
            Point[] p=layout.getLine(getColEndBorderKey(colIndex),
               getUpperBorderHeaderKey(rowIndex),
               getLowerBorderHeaderKey(rowIndex));
            gr.addLast(ElementFactory.createLine(p[0], p[1], 5));
          }
          if ((borders&8)>0) {
            Point[] p;
            if (colIndex > 0)    {
            p=layout.getVerticalLine(getLowerBorderHeaderKey(rowIndex),
                                     getColEndBorderKey(colIndex - 1),
                                     getColEndBorderKey(colIndex));
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            } else  {
            p=layout.getVerticalLine(getLowerBorderHeaderKey(rowIndex),
                                     getColBorderKey(colIndex),
                                     getColEndBorderKey(colIndex));
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            }
          }
        }
      }
      return gr;
    }

  /**
   * For i of 0 the given point is returned unchanged; otherwise the result is the point of this
   * row's field line i + 1.
   */
  private static Point offsetCellPoint(TableLayout layout, int colIndex, int rowIndex, Point startPoint,
                                       int i) {
    if (i>0) {
      startPoint = layout.getPoint(getColFieldKey(colIndex), getUpperFieldHeaderKey(rowIndex)+"_"+(i+1));
    }
    return startPoint;
  }

  /**
   * The zoom factor is truncated, so i 1, zoom 2.5, column 3 and row 0 give "mrh_1_2_3_0".
   */
  public static String makeCellId(int i, double zoomFactor, int colIndex, int rowIndex) {
    return "mrh_"+i+"_"+(int)zoomFactor+"_"+colIndex+"_"+rowIndex;
  }

  /**
   * Both branches anchor the text at its top-left corner and use this column's header font and
   * colour with width w. Only the multiline flag chooses the wrapping variant.
   */
  private static void addTextShape(TableModel tableModel, RowRegion section,
                                   LinkedList<PrintElement> gr, int colIndex, String name, int w,
                                   Point startPoint, boolean multiline) {
    if (multiline) {
      gr.addLast(ElementFactory.createWrappedText(name, startPoint, Anchor.atLeftTop,
                   tableModel.getHeaderFont(colIndex, section),
                   w,
                   tableModel.getHeaderColor(colIndex, section)));
    } else {
      gr.addLast(ElementFactory.createText(name, startPoint, Anchor.atLeftTop,
                     tableModel.getHeaderFont(colIndex, section),
                     w,
                     tableModel.getHeaderColor(colIndex, section)));
    }
  }

    /**
     * The band height is the header section from start to end. The band width is the span from
     * start to end plus the model padding.
     */
    static PrintBand createHeaderComponent(TableModel tableModel, TableLayout layout,
                                      boolean pageMode,RowRegion section)
    {
        return ElementFactory.
            createBand(tableModel.getSectionName(section)+"_TableHeader",
                       toArray(buildTableGraphics(tableModel,layout,section)),
                       layout.getSize("start_SectionHeader", "end_SectionHeader"),
                       layout.getSpan("start", "end")+tableModel.getPadding(),
                       BandType.TableHeader,
                       pageMode, true, new PrintBand[0]);
    }

    /**
     * Draws one data row: for each column it places the column title in the data font and colour
     * on the data field line, then draws borders from getDataBorders using the same bit meanings
     * as the header cells.
     */
    static LinkedList<PrintElement> buildDataSectionGraphics(TableModel tableModel,
                                                             TableLayout layout,
                                                             RowRegion section)
    {
        LinkedList<PrintElement> gr = new LinkedList<PrintElement>();


        for (int kCount = 0; kCount < tableModel.getColumnCount(section); kCount++)
        {

            // The text width is just this column's field span, because data cells are never
            // merged.
            gr.addLast(ElementFactory.createText(tableModel.getColumnTitle(kCount,section),
                                        layout.getPoint("col_" + kCount + "_field",
                                                        "upper_Field_SectionData"),
                                        Anchor.atLeftTop,
                                        tableModel.getDataFont(kCount,section),
                                        layout.getSpan("col_" + kCount + "_field", "col_end_" + kCount + "_field"),
                                        tableModel.getDataColor(kCount,section)));
          int border=tableModel.getDataBorders(kCount, section);
          if ((border&1)>0) {
            Point[] p;
            if (kCount > 0) {
              p=layout.getLine("col_end_" + (kCount - 1) + "_border",
                  "upper_Border_SectionData",
                  "lower_Border_SectionData");
              gr.addLast(ElementFactory.createLine(p[0], p[1],5));
            } else {
              p=layout.getLine("col_" + kCount + "_border",
                  "upper_Border_SectionData",
                  "lower_Border_SectionData");
              gr.addLast(ElementFactory.createLine(p[0], p[1],5));
            }
          }
          if ((border&2)>0) {
            Point[] p ;
            if (kCount > 0)    {
            p=layout.getVerticalLine("upper_Border_SectionData",
                                     "col_end_" + (kCount - 1) + "_border",
                                     "col_end_" + kCount + "_border");
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            } else  {
            p=layout.getVerticalLine("upper_Border_SectionData",
                                     "col_" + kCount + "_border",
                                     "col_end_" + kCount + "_border");
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            }
          }
          if ((border&4)>0) {
            Point[] p;
            p=layout.getLine("col_end_" + kCount + "_border",
               "upper_Border_SectionData",
               "lower_Border_SectionData");
            gr.addLast(ElementFactory.createLine(p[0], p[1],5));
          }
          if ((border&8)>0) {
            Point[] p ;
            if (kCount > 0)    {
            p=layout.getVerticalLine("lower_Border_SectionData",
                                     "col_end_" + (kCount - 1) + "_border",
                                     "col_end_" + kCount + "_border");
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            } else  {
            p=layout.getVerticalLine("lower_Border_SectionData",
                                     "col_" + kCount + "_border",
                                     "col_end_" + kCount + "_border");
            gr.addLast(ElementFactory.createLine(p[0], p[1],1));
            }
          }
        }
        return gr;
    }


    /**
     * The band is sized by the data section, so its height includes the model height added in the
     * layout.
     */
    static PrintBand createLineComponent(TableModel tableModel, TableLayout layout, boolean pageMode,RowRegion section)
    {
        return ElementFactory.
            createBand(tableModel.getSectionName(section)+"_TableLine",
                       toArray(
                           buildDataSectionGraphics(tableModel, layout,section)),
							layout.getSize("start_SectionData", "end_SectionData"),
							layout.getSpan("start", "end") + tableModel.getPadding(),BandType.TableLine,
                       pageMode, true, new PrintBand[0]);
    }

    /**
     * Only columns whose hasFooter is true get footer text or footer borders; any other column
     * leaves its footer area empty.
     */
    static LinkedList<PrintElement> buildFooterGraphics(TableModel tableModel, TableLayout layout,RowRegion section)
		{
		 LinkedList<PrintElement> gr = new LinkedList<PrintElement>();

		 	for (int kCount = 0; kCount < tableModel.getColumnCount(section); kCount++)
            {
				if (tableModel.hasFooter(kCount, section))
				{
					gr.addLast(ElementFactory.createText(tableModel.getColumnTitle(kCount, section),
											   layout.getPoint("col_" + kCount + "_field", "upper_Field_SectionFooter"),
											   Anchor.atLeftTop,
											   tableModel.getFooterFont(kCount, section),
											   layout.getSpan("col_" + kCount + "_field", "col_end_" + kCount + "_field"),
											   tableModel.getFooterColor(kCount, section)));

					// The footer border bits have the same left, top, right and bottom meanings
					// and the same shared left edge as the header and data borders.
					int border=tableModel.getFooterBorders(kCount, section);
					if ((border&1)>0) {
					Point[] p;
					if (kCount > 0)	{
						p=layout.getLine("col_end_" + (kCount - 1) + "_border",
											 "upper_Border_SectionFooter",
											 "lower_Border_SectionFooter");
						gr.addLast(ElementFactory.createLine(p[0], p[1],5));
					} else {
						p=layout.getLine("col_" + kCount + "_border",
											 "upper_Border_SectionFooter",
											 "lower_Border_SectionFooter");
						gr.addLast(ElementFactory.createLine(p[0], p[1],5));
					 }
					}
					if ((border&2)>0) {
					Point[] p ;
					if (kCount > 0)		{
						p=layout.getVerticalLine("upper_Border_SectionFooter",
											 "col_end_" + (kCount - 1) + "_border",
											 "col_end_" + kCount + "_border");
						gr.addLast(ElementFactory.createLine(p[0], p[1],1));
					} else	{
						p=layout.getVerticalLine("upper_Border_SectionFooter",
											 "col_" + kCount + "_border",
											 "col_end_" + kCount + "_border");
						gr.addLast(ElementFactory.createLine(p[0], p[1],1));
					}
					}
					if ((border&4)>0) {
					Point[] p;
					p=layout.getLine("col_end_" + kCount + "_border",
						 "upper_Border_SectionFooter",
						 "lower_Border_SectionFooter");
					gr.addLast(ElementFactory.createLine(p[0], p[1],5));
					}
					if ((border&8)>0) {
					Point[] p ;
					if (kCount > 0)		{
						p=layout.getVerticalLine("lower_Border_SectionFooter",
											 "col_end_" + (kCount - 1) + "_border",
											 "col_end_" + kCount + "_border");
						gr.addLast(ElementFactory.createLine(p[0], p[1],1));
					} else	{
						p=layout.getVerticalLine("lower_Border_SectionFooter",
											 "col_" + kCount + "_border",
											 "col_end_" + kCount + "_border");
						gr.addLast(ElementFactory.createLine(p[0], p[1],1));
					}
					}
                }
			}
			return gr;
		}

		/**
		 * The band is named with the "_TableFooter" suffix and sized by the footer section.
		 */
		static PrintBand createFooterComponent(TableModel tableModel, TableLayout layout, boolean pageMode, RowRegion section)
    {
        return ElementFactory.
            createBand(tableModel.getSectionName(section)+"_TableFooter",
                       toArray(
                           buildFooterGraphics(tableModel, layout,section)),
                        layout.getSize("start_SectionFooter", "end_SectionFooter"),
                        layout.getSpan("start", "end") + tableModel.getPadding(),
                        BandType.TableLine,
                        pageMode, true, new PrintBand[0]);
	}




    /**
     * Copies the elements in list order, so drawing order is kept; an empty list gives an empty
     * array.
     */
    private static PrintElement[] toArray(LinkedList<PrintElement> lst)
    {
        PrintElement[] result = new PrintElement[lst.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = lst.get(i);
        }
        return result;
    }
}
