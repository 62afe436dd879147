package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Test czytnika kart magnetycznych MSR: the MSR reader test (the frame has none yet).
 */
class MsrTestAction implements ActionListener {

    final MainAppFrame frame;

    MsrTestAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
