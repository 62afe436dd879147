package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Konfiguracja > Konfiguracja usług gastronomicznych: the gastronomy settings (the frame has no view for them yet).
 */
class ConfigureGastronomyAction implements ActionListener {

    final MainAppFrame frame;

    ConfigureGastronomyAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
