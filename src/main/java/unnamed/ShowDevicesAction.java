/*
 * Opens a list editor of station devices, with its title taken from the message bundle, over the
 * devices of the current database session, and shows it through the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Menu item Wykazy > Kasy > Urządzenia: the devices of the stations (kind: a PosType name).
 */
class ShowDevicesAction implements ActionListener {

    final MainAppFrame frame;

    ShowDevicesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new editor is built on every click, so it uses whichever session the database returns
        // at that moment.
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Urzadzenia"),
                PosDatabase.devices(MainApplication.getDatabase().getSession()), true, false, null), true);
    }
}
