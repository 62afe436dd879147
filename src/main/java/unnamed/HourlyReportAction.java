package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Raport godzinowy: the hourly report (the frame has none yet).
 */
class HourlyReportAction implements ActionListener {

    final MainAppFrame frame;

    HourlyReportAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
