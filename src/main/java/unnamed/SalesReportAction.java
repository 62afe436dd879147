/*
 * The action listener the menu item is wired to. Each time it fires, it asks the main frame to
 * show the sales report, and it keeps no state besides the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Sprzedaż towarów: shows the sales report.
 */
class SalesReportAction implements ActionListener {

    final MainAppFrame frame;

    SalesReportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showSalesReport();
    }
}
