/*
 * Reads grouped values through the SettingsFile given at construction. The list columns are the
 * exception: they come from the Konfig table of the station database. Each getter builds a new
 * result per call, and the petrol parameters and the list columns are filled key by key into a
 * MutableDataRecord.
 */
package unnamed;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The session's screen layout and the modules of the settings file that the menu bar reads
 * ([Modules] DocumentExport), the petrol and panel settings, and the columns of the document lists
 * kept in the database.
 */
public class SessionSettings {

    private final SettingsFile settings;

    public SessionSettings(SettingsFile settings) {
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
        // Defaults apply key by key; for example, with only Host set, the record holds that host,
        // port 4620 and refresh 2.
        parameters.put("Port", settings.getInt("Petrol", "Port", 4620));
        parameters.put("RefreshSec", settings.getInt("Petrol", "RefreshSec", 2));
        return parameters;
    }

    /** The look of the panels the frame opens as dialogs: the body font ([Display]). */
    public AppConfig.Style getPanelStyle() {
        return new AppConfig.Style(Session.getBodyFont());
    }

    /**
     * The column settings of the document lists, as the column configuration keeps them: for each
     * document type (the name) the ids of its columns, separated by commas.
     */
    public DataRecord getListSettings() {
        MutableDataRecord columns = new MutableDataRecord();
        // The section is bound as a named parameter matching :Sekcja in the query, not spliced
        // into the SQL text.
        ArrayList<SqlParam> params = DbUtil.newParams();
        params.add(DbUtil.param("Sekcja", ColumnCollector.SECTION));
        DeviceIterator rows = DbUtil.query(MainApplication.getDatabase().getSession(),
                "SELECT Klucz, Wartosc FROM Konfig WHERE Sekcja = :Sekcja", params, null, false);
        try {
            while (rows.hasNext()) {
                DataRecord row = rows.next();
                // Each row's Klucz becomes a name that holds its Wartosc text.
                columns.put(row.getString("Klucz"), row.getString("Wartosc"));
            }
        } finally {
            // Closing in finally releases the iterator even when reading a row throws.
            rows.close();
        }
        return columns;
    }
}
