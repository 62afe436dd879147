/*
 * Binds a list window to a set of chosen document ids that persist in the settings store as one
 * comma-joined value. The constructor ticks the given ids in the window's panel, read loads the
 * stored ids, and keep replaces them with the window's current selection and writes them back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.pcpos7.application.main.MainApplication;

/**
 * The set of documents shown by a document list: the list's window, in which several documents
 * can be chosen (e.g. to print them), with the documents chosen the last time chosen again. The
 * ids of the documents chosen are kept in the settings, in a section under a key of the list.
 */
public class DocumentSet {

    private final ListWindow window;

    /** @param chosen the ids of the documents chosen (DocumentId's text) */
    public DocumentSet(ListWindow window, List<?> chosen) {
        this.window = window;
        window.getPanel().choose(chosen);
    }

    ListWindow getWindow() {
        return window;
    }

    /** The ids of the documents kept in the section under the key. */
    static ArrayList<String> read(String section, String key) {
        String value = MainApplication.getSettingsStore().getValueOrDefault(section, key, "");
        // An empty stored value gives an empty list rather than one empty id; the list returned is
        // a new one the caller may change.
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }

    /** The documents chosen in the window replace the ids, which are kept in the section under the key. */
    void keep(ArrayList ids, String section, String key) throws SettingsException {
        // The caller's list is emptied and refilled with the DocId of each selected row. With
        // nothing selected it stores an empty value, which read turns back into an empty list.
        ids.clear();
        for (DataRecord row : window.getPanel().getSelectedRows()) {
            ids.add(String.valueOf(row.getValue("DocId")));
        }
        MainApplication.getSettingsStore().setValue(section, key, String.join(",", ids));
    }
}
