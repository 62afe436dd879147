package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Wykazy > Kasy > Urządzenia: the device list (the frame has no editor for it yet).
 */
class ShowDevicesAction implements ActionListener {

    final MainAppFrame frame;

    ShowDevicesAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
