/*
 * Each click of the menu item reads the discount levels through the current database session and
 * hands a new list window to the frame.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PosDatabase;

/**
 * Menu item Wykazy > Karty rabatowe > Tabela rabatów: the discount of each card format from a value of
 * purchases on.
 */
class ShowDiscountTableAction implements ActionListener {

    final MainAppFrame frame;

    ShowDiscountTableAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The levels and the title are fetched again on every click, so a window opened later
        // shows the levels as they are stored at that moment.
        frame.showWindow(new ListEditor(frame, Messages2.getBundle().getString("TMainAppFrame.Tabela_rabatow"),
                PosDatabase.discountLevels(MainApplication.getDatabase().getSession()), true, false, null), true);
    }
}
