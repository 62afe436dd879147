/*
 * Forwards every change, item and action event from the loyalty page's controls to the owner
 * panel, which recomputes which of its panels are enabled. The event itself is never read, so one
 * instance can serve any mix of checkboxes, combo boxes and buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A loyalty system ticked or unticked, or the medium of its device chosen, on the loyalty
 * settings page: the page's panels follow.
 */
class LoyaltyBoxListener implements ChangeListener, ItemListener, ActionListener {

    final LoyaltyPanel owner;

    LoyaltyBoxListener(LoyaltyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        owner.updateEnabledState();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.updateEnabledState();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.updateEnabledState();
    }
}
