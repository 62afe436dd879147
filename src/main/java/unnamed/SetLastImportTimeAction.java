package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Operacje serwisowe > Ustaw czas ostatniego importu: sets the last import time (the frame has no method for it yet).
 */
class SetLastImportTimeAction implements ActionListener {

    final MainAppFrame frame;

    SetLastImportTimeAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
