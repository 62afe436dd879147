/*
 * Mouse listener of the product table that turns a double click into ToggleRowAction.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a product's name or group toggles its choice, as Space does.
 */
class ProductTableMouseListener extends MouseAdapter {

    private final ProductSelectionPanel panel;

    ProductTableMouseListener(ProductSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Column 0 is left out, since a click there already toggles through the cell editor.
        if (e.getClickCount() == 2 && panel.productTable.columnAtPoint(e.getPoint()) > 0) {
            new ToggleRowAction(panel).actionPerformed(null);
        }
    }
}
