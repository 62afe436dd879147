/*
 * Listener for the service-menu cleanup item. Like DatabaseCleanupAction, it calls the frame's
 * clearDatabase and does not read the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Operacje serwisowe > Wykonaj czyszczenie bazy danych (service cleanup menu): cleans the database.
 */
class DatabaseCleanupServiceAction implements ActionListener {

    final MainAppFrame frame;

    DatabaseCleanupServiceAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.clearDatabase();
    }
}
