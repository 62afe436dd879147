package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz jednostek miary: the unit list editor (the frame has none yet).
 */
class ShowUnitsAction implements ActionListener {

    final MainAppFrame frame;

    ShowUnitsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
