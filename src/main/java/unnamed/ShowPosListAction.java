package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Kasy > Wykaz kas: the POS list (the frame has no editor for it yet).
 */
class ShowPosListAction implements ActionListener {

    final MainAppFrame frame;

    ShowPosListAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
