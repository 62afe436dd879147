/*
 * Menu listener that ignores the event and always calls the frame's repairStockLevels method, so
 * the frame does all the work.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Operacje serwisowe > Naprawa stanów: repairs the stock levels.
 */
class RepairStockAction implements ActionListener {

    /**
     * The frame is set once at construction and must not be null.
     */
    final MainAppFrame frame;

    RepairStockAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.repairStockLevels();
    }
}
