/*
 * Answers a menu click for one prepaid provider. The provider's name is taken from the info at the
 * stored index and titles a box that lists each product's code and name, as fetched from the
 * application's prepaid service. An I/O failure, such as no connection, shows an error box
 * instead.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Konfiguracja > Doładowania pre-paid > (provider): checks the connection to the
 * prepaid provider at index in PrepaidInfo.getProviderNames() and shows the products it offers.
 */
class PrepaidProviderAction implements ActionListener {

    final MainAppFrame frame;
    final PrepaidInfo info;
    final int index;

    PrepaidProviderAction(MainAppFrame frame, PrepaidInfo info, int index) {
        this.frame = frame;
        this.info = info;
        this.index = index;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An index past the names array throws here, before any connection is opened.
        String provider = info.getProviderNames()[index];
        try {
            StringBuilder text = new StringBuilder("Produkty dostawcy:");
            for (String[] product : MainApplication.getPrepaidService().listProducts()) {
                text.append("\n").append(product[0]).append(" - ").append(product[1]);
            }
            frame.showInfo(provider, text.toString());
        } catch (IOException ex) {
            frame.showError(provider, "Brak połączenia z dostawcą: " + ex.getMessage(), ex);
        }
    }
}
