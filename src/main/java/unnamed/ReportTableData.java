/*
 * Bundles, for the print style, the main and summary Swing models, the column sizes wrapped in a
 * Settings object, and the title and text fonts. All are set once in the constructor and never
 * reassigned.
 */
package unnamed;

import java.awt.Font;

/**
 * What the style of a printed report reads: the report's data and summary tables, the size of
 * each column (in units of three print rows) and the fonts of the titles and texts.
 */
class ReportTableData {

    final javax.swing.table.TableModel mainModel;
    final javax.swing.table.TableModel summaryModel;
    final Settings settings;
    final Font titleFont;
    final Font textFont;

    ReportTableData(javax.swing.table.TableModel mainModel, javax.swing.table.TableModel summaryModel,
            int[] columnSizes, Font titleFont, Font textFont) {
        this.mainModel = mainModel;
        this.summaryModel = summaryModel;
        // The array is held by reference, not copied, so later changes to it reach the settings.
        this.settings = new Settings(columnSizes);
        this.titleFont = titleFont;
        this.textFont = textFont;
    }

    /** The print settings of the columns. */
    static final class Settings {
        final int[] columnSizes;

        Settings(int[] columnSizes) {
            this.columnSizes = columnSizes;
        }
    }
}
