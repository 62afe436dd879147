/*
 * Forwards the menu item's click to MainAppFrame.runServiceDataExchange, which does all the work;
 * the event itself is ignored, so every source that fires it has the same effect.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu item Kontrola > Operacje serwisowe > Serwisowa wymiana danych: the state of the data
 * exchange with the head office, and a session of it.
 */
class ServiceDataExchangeAction implements ActionListener {

    final MainAppFrame frame;

    ServiceDataExchangeAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.runServiceDataExchange();
    }
}
