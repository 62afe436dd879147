/*
 * Serves as the editor of the check box column, but reuses the renderer's check box instead of a
 * component of its own, flips it and ends the edit on the next event cycle. The toggled state
 * stays in the check box, and the model receives null as the edited value.
 */
package unnamed;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A click on the choice column toggles the product's check box.
 */
class ProductCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final ProductSelectionPanel panel;

    ProductCellEditor(ProductSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Takes the component the renderer gives for this cell, which must be a JCheckBox, or the
        // cast fails.
        javax.swing.JCheckBox box = (javax.swing.JCheckBox) panel.productTable.getCellRenderer(row, column)
                .getTableCellRendererComponent(table, value, isSelected, true, row, column);
        box.setSelected(!box.isSelected());
        // Stopping later, after the table has installed the editor, ends editing right after the
        // single toggle.
        javax.swing.SwingUtilities.invokeLater(this::stopCellEditing);
        return box;
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }
}
