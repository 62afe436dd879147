/*
 * Opens, through the main frame's showWindow, a list editor over the CloseAppAfterDownload entry
 * of the SoftwareUpdate section of the application parameters, with its title taken from the
 * message bundle.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Menu item Konfiguracja > Konfiguracja automatycznej aktualizacji: the [SoftwareUpdate] settings of the
 * settings file, read when an update has been downloaded.
 */
class ConfigureAutoUpdateAction implements ActionListener {

    final MainAppFrame frame;

    ConfigureAutoUpdateAction(MainAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.showWindow(new ListEditor(frame,
                Messages2.getBundle().getString("TMainAppFrame.Konfiguracja_automatycznej_aktualizacji"),
                MainApplication.getParams().getRows("SoftwareUpdate", "CloseAppAfterDownload"), false, false, null),
                true);
    }
}
