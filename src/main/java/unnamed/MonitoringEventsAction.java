/*
 * A menu action that opens a list window of the database's monitoring events inside the main
 * frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Raporty > Wykaz zdarzeń monitoringu: the monitoring events (LogOperation) in a list
 * window, as the frame shows its other lists; they are only shown.
 */
class MonitoringEventsAction implements ActionListener {

    final MainAppFrame frame;

    MonitoringEventsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The title is read from the messages2 bundle, so a missing key throws
        // MissingResourceException. The events are fetched from the database again each time the
        // item is chosen.
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Wykaz_zdarzen_monitoringu"),
                MainApplication.getDatabase().getMonitoringEvents(), false, true, null), true);
    }
}
