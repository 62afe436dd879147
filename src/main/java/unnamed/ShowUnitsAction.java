/*
 * Each click of the menu item reads the units of measure through the current database session and
 * hands a new list window to the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Menu item Wykazy > Wykaz jednostek miary: the units of measure, changed only with the PC-Market exchange,
 * as the assortments.
 */
class ShowUnitsAction implements ActionListener {

    final MainAppFrame frame;

    ShowUnitsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Unlike the station lists, the exchange check goes into the fifth flag while the fourth
        // is always true; it is evaluated anew on each click.
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Wykaz_jednostek_miary"),
                PosDatabase.units(MainApplication.getDatabase().getSession()), true, !frame.usesPcm72Exchange(), null),
                true);
    }
}
