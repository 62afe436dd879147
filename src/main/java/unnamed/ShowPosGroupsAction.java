package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Kasy > Wykaz grup kas: the POS group list (the frame has no editor for it yet).
 */
class ShowPosGroupsAction implements ActionListener {

    final MainAppFrame frame;

    ShowPosGroupsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
