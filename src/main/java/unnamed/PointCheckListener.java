package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Sprawdź połączenie z serwisem Loyalty Point. */
class PointCheckListener implements ActionListener {

    final LoyaltyPanel owner;

    PointCheckListener(LoyaltyPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
