package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Konfiguracja automatycznej aktualizacji: the auto-update settings (the frame has no view for them yet).
 */
class ConfigureAutoUpdateAction implements ActionListener {

    final MainAppFrame frame;

    ConfigureAutoUpdateAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
