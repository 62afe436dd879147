package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Wykaz zdarzeń monitoringu: the monitoring event list (the frame has none yet).
 */
class MonitoringEventsAction implements ActionListener {

    final MainAppFrame frame;

    MonitoringEventsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
