/*
 * Forwards the menu click to the frame's showProfileList; the listener holds only the frame
 * reference it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz profili operatorów: shows the operator profiles.
 */
class ShowOperatorProfilesAction implements ActionListener {

    final MainAppFrame frame;

    ShowOperatorProfilesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showProfileList();
    }
}
