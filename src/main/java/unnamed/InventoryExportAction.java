package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Eksport danych na inwentaryzator: the export to the inventory device (the frame has none yet).
 */
class InventoryExportAction implements ActionListener {

    final MainAppFrame frame;

    InventoryExportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
