/*
 * Forwards a button press to the loyalty panel's connection test. It holds no state other than the
 * panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Sprawdź połączenie z serwerem CLPS: the page tries the CLPS server's address. */
class ClpsCheckListener implements ActionListener {

    final LoyaltyPanel owner;

    ClpsCheckListener(LoyaltyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.testConnection();
    }
}
