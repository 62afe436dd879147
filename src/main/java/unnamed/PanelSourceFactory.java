/*
 * Builds the dispenser panel from the frame, the application's petrol server and the refresh
 * period. RefreshSec is read with getInt from the parameters, so that column sets the period.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PetrolModule;

/**
 * Makes the dispenser panel of the petrol module.
 */
public final class PanelSourceFactory {

    private PanelSourceFactory() {
    }

    /**
     * The dispensers' panel of the station's server (parameters Host and Port), read every
     * RefreshSec seconds; the module's settings and the station's number are the server's own here.
     */
    public static PanelSource create(PetrolModule module, MainAppFrame frame, MainApplication.DeviceManager devices,
            TerminalContext context, DataRecord parameters, String posNumber) {
        return new DispenserPanel(frame, MainApplication.getPetrolServer(), parameters.getInt("RefreshSec"));
    }
}
