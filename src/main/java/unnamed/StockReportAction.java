/*
 * Forwards every action event, whatever its source or command, to the frame's showStockReport.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Stany ilościowo-wartościowe: shows the stock report.
 */
class StockReportAction implements ActionListener {

    /**
     * Set once by the constructor; the target of every event.
     */
    final MainAppFrame frame;

    StockReportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showStockReport();
    }
}
