/*
 * Keeps, for each document type, the column ids its list shows. getChosen answers first from
 * choices made in memory, then from the settings store, then from the defaults. choose records a
 * choice in memory only, limited to the offered ids, and save writes every in-memory choice back
 * to the settings. shown reads the same comma-separated form from a separate list-settings record.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The columns chosen in the column configuration: for each document type the ids of the columns
 * its document list shows, kept in the settings (section SECTION, the type as the key, the ids
 * separated by commas). A type without a choice kept shows the default columns.
 */
public class ColumnCollector {

    /** The settings section of the columns of each document type. */
    static final String SECTION = "Kolumny dokumentów";

    private final ArrayList columns;
    private final ArrayList defaults;
    private final String title;
    /**
     * An entry here for a type hides that type's stored value from getChosen, whether or not it
     * has been saved yet.
     */
    private final Map<Integer, List<String>> chosen = new HashMap<>();

    /**
     * @param columns the ids of the columns offered
     * @param defaults the ids of the columns shown by a type without a choice kept
     */
    public ColumnCollector(ArrayList columns, ArrayList defaults, String title) {
        this.columns = columns;
        this.defaults = defaults;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** The ids of the columns the type shows: its choice made or kept, else the defaults. */
    public List<String> getChosen(int type) {
        List<String> kept = chosen.get(type);
        if (kept != null) {
            return kept;
        }
        // A stored "a,b" gives the ids a and b. An empty value falls back to the defaults, whose
        // elements are turned into text with String.valueOf.
        String value = MainApplication.getSettingsStore().getValueOrDefault(SECTION, String.valueOf(type), "");
        List<String> ids = new ArrayList<>();
        for (Object id : value.isEmpty() ? defaults : Arrays.asList(value.split(","))) {
            ids.add(String.valueOf(id));
        }
        // A value from the settings is rebuilt into a new list on each call. A choice held in
        // memory is returned as the same list object that is kept.
        return ids;
    }

    /** Chooses the columns of the type (only those offered count). */
    public void choose(int type, List<String> ids) {
        List<String> offered = new ArrayList<>(ids);
        // retainAll keeps the given order and drops ids that are not offered. With a and b
        // offered, choosing b, x, a keeps b, a. Matching uses equals, so the offered ids must be
        // Strings to match.
        offered.retainAll(columns);
        chosen.put(type, offered);
    }

    /** Keeps the choices made in the settings. */
    public void save() throws SettingsException {
        for (Map.Entry<Integer, List<String>> type : chosen.entrySet()) {
            // Every type in the map is written, including types the dialog only displayed.
            // ColumnConfigDialog calls choose whenever it leaves a type.
            MainApplication.getSettingsStore().setValue(SECTION, String.valueOf(type.getKey()),
                    String.join(",", type.getValue()));
        }
    }

    /** The ids of the columns the list settings keep for the type; empty when they keep none. */
    static List<String> shown(DataRecord listSettings, int type) {
        String value = listSettings.has(String.valueOf(type)) ? listSettings.getString(String.valueOf(type)) : "";
        // A missing or empty value gives an immutable empty list. Otherwise the result is a
        // fixed-size list over the split parts.
        return value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }
}
