/*
 * A JTable over a given Swing model whose refresh re-lays out and repaints it, so the model's
 * current rows show.
 */
package unnamed;

import javax.swing.JTable;

/**
 * The data table of a report window.
 */
class ReportTable extends JTable {

    ReportTable(javax.swing.table.TableModel model) {
        super(model);
    }

    /** Shows the model's rows again. */
    void refresh() {
        revalidate();
        repaint();
    }
}
