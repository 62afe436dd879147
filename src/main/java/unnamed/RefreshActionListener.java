/*
 * Reloads the loyalty page from the owner's stored config, then has the owner recompute which
 * controls are enabled, in that order.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Odśwież parametry: the page shows the settings as they are stored again. */
class RefreshActionListener implements ActionListener {

    final LoyaltyPanel owner;

    RefreshActionListener(LoyaltyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.loadSettings(owner.config);
        owner.updateEnabledState();
    }
}
