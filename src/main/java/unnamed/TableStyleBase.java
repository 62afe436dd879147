/*
 * Abstract style that a subclass fills in and callers query column by column. Every query except
 * getHeaderRowCount takes a column index and a TableSection, so the answers may differ per column
 * and per section. The layout queries return counts, spans and offsets as ints; the others return
 * an Alignment or an AWT Font.
 */
package unnamed;

import java.awt.Font;

/**
 * The style of a printed table: the columns of each section with their spans and offsets, the
 * alignment and fonts of the titles, cells and summaries.
 */
public abstract class TableStyleBase {

    public abstract int getSectionCount(TableSection section);

    public abstract int getRowSpan(int column, TableSection section);

    public abstract int getHeaderRowCount();

    public abstract int getRowOffset(int column, TableSection section);

    public abstract Alignment getHeaderAlignment(int column, TableSection section);

    public abstract Alignment getCellAlignment(int column, TableSection section);

    public abstract Font getTitleFont(int column, TableSection section);

    public abstract Font getBodyFont(int column, TableSection section);

    public abstract Font getSummaryFont(int column, TableSection section);
}
