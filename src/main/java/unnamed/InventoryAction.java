/*
 * A menu listener that keeps the frame it was built with and calls its openInventory on every
 * activation, ignoring the event details.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Inwentaryzacja: opens the inventory.
 */
class InventoryAction implements ActionListener {

    final MainAppFrame frame;

    InventoryAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openInventory();
    }
}
