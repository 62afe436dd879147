package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Raporty > Wykaz reguł systemu M/platform: the M/platform rule list (the frame has none yet).
 */
class MPlatformRulesAction implements ActionListener {

    final MainAppFrame frame;

    MPlatformRulesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
