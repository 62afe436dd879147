/*
 * Menu listener that passes every click straight to the main frame's synchronizeAllData; the
 * event's details are ignored, so any source that fires it starts a full synchronisation.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Pełna synchronizacja danych: synchronizes all data between the remote and the local database.
 */
class FullSynchronizationAction implements ActionListener {

    final MainAppFrame frame;

    FullSynchronizationAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.synchronizeAllData();
    }
}
