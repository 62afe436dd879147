/*
 * Opens, through the main frame's showWindow, a list editor over the Gastro and RestaurantView
 * entries of the Application section of the application parameters, with its title taken from the
 * message bundle.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Konfiguracja > Konfiguracja usług gastronomicznych: the gastronomy settings of the
 * settings file ([Application] Gastro: NONE, FULL or LIGHT; RestaurantView).
 */
class ConfigureGastronomyAction implements ActionListener {

    final MainAppFrame frame;

    ConfigureGastronomyAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showWindow(new ListEditor(frame,
                Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_uslug_gastronomicznych"),
                MainApplication.getParams().getRows("Application", "Gastro", "RestaurantView"), false, false, null),
                true);
    }
}
