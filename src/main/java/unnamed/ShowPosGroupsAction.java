/*
 * Each click of the menu item reads the station groups through the current database session and
 * hands a new list window to the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Menu item Wykazy > Kasy > Wykaz grup kas: the groups of stations, new ones only without the PC-Market
 * exchange, as the code formats.
 */
class ShowPosGroupsAction implements ActionListener {

    final MainAppFrame frame;

    ShowPosGroupsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The exchange check runs on every click, so the fourth flag follows the frame's
        // usesPcm72Exchange answer at the moment the window opens.
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Wykaz_grup_kas"),
                PosDatabase.stationGroups(MainApplication.getDatabase().getSession()), !frame.usesPcm72Exchange(), false,
                null), true);
    }
}
