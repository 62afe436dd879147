package unnamed;

/**
 * The session's screen layout and the modules of the settings file that the menu bar reads
 * ([Modules] DocumentExport), the petrol and panel settings. The list settings belong to a later
 * job and throw UnsupportedOperationException("not joined yet").
 */
public class SessionSettings {

    private final AppConfig2 settings;

    public SessionSettings(AppConfig2 settings) {
        this.settings = settings;
    }

    public ScreenLayout getScreenLayout() {
        return new ScreenLayout();
    }

    /** Whether documents are exported to the head office ([Modules] DocumentExport). */
    public boolean isDocumentExportEnabled() {
        return settings.getBoolean("Modules", "DocumentExport", false);
    }

    /** The dispensers' parameters. */
    public DataRecord getPetrolParameters() {
        MutableDataRecord parameters = new MutableDataRecord();
        parameters.put("Host", settings.getString("Petrol", "Host", "localhost"));
        parameters.put("Port", settings.getInt("Petrol", "Port", 4620));
        parameters.put("RefreshSec", settings.getInt("Petrol", "RefreshSec", 2));
        return parameters;
    }

    /** The look of the panels the frame opens as dialogs: the body font ([Display]). */
    public AppConfig.Style getPanelStyle() {
        return new AppConfig.Style(Session.getBodyFont());
    }

    /** The column settings of the document lists. */
    public DataRecord getListSettings() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
