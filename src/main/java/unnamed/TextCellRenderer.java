/*
 * Keeps the default text rendering and only replaces the border with an empty one that has a left
 * inset of margin pixels.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a text cell with a margin of the given pixels on its left.
 */
class TextCellRenderer extends DefaultTableCellRenderer {

    private final int margin;

    TextCellRenderer(int margin) {
        this.margin = margin;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        JComponent cell = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set after the super call, because the default renderer sets its own focus or no-focus
        // border on every call. Replacing it here also means no focus border is ever shown.
        cell.setBorder(BorderFactory.createEmptyBorder(0, margin, 0, 0));
        return cell;
    }
}
