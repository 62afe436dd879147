/*
 * Hands the menu click to the frame, which builds and shows the report; the event itself is not
 * read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Raport użyć promocji M/platform: shows the M/platform promotion usage report.
 */
class MPlatformUsageReportAction implements ActionListener {

    final MainAppFrame frame;

    MPlatformUsageReportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showMPlatformPromoReport();
    }
}
