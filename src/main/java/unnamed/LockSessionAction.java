/*
 * Menu action that passes the session lock to the main frame and does nothing else.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Blokada sesji: locks the session.
 */
class LockSessionAction implements ActionListener {

    final MainAppFrame frame;

    LockSessionAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.lockSession();
    }
}
