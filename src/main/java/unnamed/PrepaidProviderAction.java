package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Doładowania pre-paid > (provider): the prepaid provider at index in
 * PrepaidInfo.getProviderNames() (the frame has no method for it yet).
 */
class PrepaidProviderAction implements ActionListener {

    final MainAppFrame frame;
    final PrepaidInfo info;
    final int index;

    PrepaidProviderAction(MainAppFrame frame, PrepaidInfo info, int index) {
        this.frame = frame;
        this.info = info;
        this.index = index;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
