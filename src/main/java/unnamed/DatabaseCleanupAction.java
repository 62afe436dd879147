/*
 * Menu listener that passes the cleanup to the frame: actionPerformed calls clearDatabase on the
 * frame given at construction and does not read the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Operacje serwisowe > Wykonaj czyszczenie bazy danych: cleans the database.
 */
class DatabaseCleanupAction implements ActionListener {

    final MainAppFrame frame;

    DatabaseCleanupAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.clearDatabase();
    }
}
