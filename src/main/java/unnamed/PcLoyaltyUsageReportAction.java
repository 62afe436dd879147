/*
 * Opens the PC-Loyalty promotion usage report when the menu item is chosen; all the work is done
 * by the frame's showPcLoyaltyPromoReport.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Raport użyć promocji PC-Loyalty: shows the PC-Loyalty promotion usage report.
 */
class PcLoyaltyUsageReportAction implements ActionListener {

    final MainAppFrame frame;

    PcLoyaltyUsageReportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showPcLoyaltyPromoReport();
    }
}
