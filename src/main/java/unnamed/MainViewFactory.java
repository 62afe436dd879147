package unnamed;

import pl.com.galnolix.pcpos7.application.main.License;
import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * Makes the main window's views of the station's data, its settings and its start.
 */
public final class MainViewFactory {

    private MainViewFactory() {
    }

    /** The view of the station's data. */
    public static ContentView createDataView(MainAppFrame frame, AppConfig2 config) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /** The start view of the program's functions. */
    public static ContentView createStartView(MainAppFrame frame) {
        throw new UnsupportedOperationException("not joined yet");
    }

    /**
     * The settings of the station: the keys of its settings file, and its loyalty systems.
     *
     * @param posAdmin the program runs as PosAdmin
     * @param editable the settings can be changed
     */
    public static ContentView createSettingsView(MainAppFrame frame, AppConfig2 config, AppLogger logger,
            License license, boolean posAdmin, MainApplication.StationInfo station,
            MainApplication.DeviceManager devices, MainApplication.PrinterManager printers, boolean editable,
            MainApplication.ModuleManager modules) {
        return new SettingsView(new ListEditor(frame, Messages2.getBundle().getString(
                "TMainAppFrame.Lokalne_parametry_programu"), config.getRows(null), editable, !editable, null), frame,
                config, logger, devices);
    }

    /** The main view of the documents; active tells that the station works online. */
    public static ContentView create(MainAppFrame frame, boolean active, DocumentService documents) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
