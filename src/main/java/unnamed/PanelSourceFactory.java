package unnamed;

import pl.com.galnolix.pcpos7.application.main.MainApplication;
import pl.com.galnolix.pcpos7.application.main.PetrolModule;

/**
 * Makes the dispenser panel of the petrol module.
 */
public final class PanelSourceFactory {

    private PanelSourceFactory() {
    }

    public static PanelSource create(PetrolModule module, MainAppFrame frame, MainApplication.DeviceManager devices,
            TerminalContext context, DataRecord parameters, String posNumber) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
