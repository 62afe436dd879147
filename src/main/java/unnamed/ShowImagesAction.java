package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Wykaz obrazków: the image list (the frame has no editor for it yet).
 */
class ShowImagesAction implements ActionListener {

    final MainAppFrame frame;

    ShowImagesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
