/*
 * Forwards every action of its menu item to the frame's emergencyCashierLogout and ignores the
 * event itself; the frame given at construction is its only state.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Awaryjne wylogowanie kasjera: forces the logout of a cashier.
 */
class EmergencyCashierLogoutAction implements ActionListener {

    final MainAppFrame frame;

    EmergencyCashierLogoutAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.emergencyCashierLogout();
    }
}
