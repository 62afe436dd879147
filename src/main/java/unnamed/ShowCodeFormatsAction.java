/*
 * Opens the code format editor when its menu item fires, keeping only the frame that does the
 * work; the event is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz formatów kodów: opens the code format editor.
 */
class ShowCodeFormatsAction implements ActionListener {

    final MainAppFrame frame;

    ShowCodeFormatsAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.openCodeFormatEditor();
    }
}
