package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Wykaz reguł systemu PC-Loyalty: the PC-Loyalty rule list (the frame has none yet).
 */
class PcLoyaltyRulesAction implements ActionListener {

    final MainAppFrame frame;

    PcLoyaltyRulesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
