/*
 * Pairs a product id with its own check box, made opaque with a white background so it paints as a
 * table cell.
 */
package unnamed;

import javax.swing.JCheckBox;

/**
 * A product of the product choice: its id and the check box that tells whether it is chosen.
 */
class ProductRow {

    private final RecordId id;
    private final JCheckBox checkBox = new JCheckBox();

    ProductRow(ProductSelectionPanel panel, RecordId id) {
        this.id = id;
        checkBox.setOpaque(true);
        checkBox.setBackground(java.awt.Color.WHITE);
    }

    JCheckBox getCheckBox() {
        return checkBox;
    }

    RecordId getId() {
        return id;
    }
}
